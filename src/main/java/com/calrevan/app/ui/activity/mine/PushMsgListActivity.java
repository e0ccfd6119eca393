/*
 * Shows a paged list of push messages fetched from the server, appending each page to the adapter
 * and opening a message's web link when it is tapped. initData requests page 1. After that, the
 * adapter's load-more callback advances PageNum and requests again, while lastLoadCount, set from
 * each response, decides whether another page is worth asking for. Tapping an item whose status is
 * 1 also posts a confirmation and flips it to status 2 locally. Network callbacks may arrive off
 * the main thread, so every adapter change goes through runOnUiThread after an isFinishing check.
 */
package com.calrevan.app.ui.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.PushMsgInfo;
import com.calrevan.app.common.CustomDividerItemDecoration;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.PushMsgAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Serves as its own item-click and load-more listener, so the adapter calls back into onItemClick
 * and onLoadMoreRequested.
 */
public class PushMsgListActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    PushMsgAdapter msgAdapter;
	/**
	 * 1-based page index sent as the "page" parameter; raised before each load-more request and
	 * lowered again on failure so that a retry asks for the same page.
	 */
	private int PageNum = 1;
    /**
     * Size of the most recent page, where zero means there is no more data; it starts at 0, so a
     * load-more request that arrives before the first response ends loading.
     */
    int lastLoadCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_msg_list;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Spaces rows by 10dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this,
                0, AutoSizeUtils.dp2px(this, 10f)));

        msgAdapter = new PushMsgAdapter();
        // Binding the adapter to the list first lets setOnLoadMoreListener below attach to the
        // same RecyclerView.
        msgAdapter.bindToRecyclerView(recyclerView);
        msgAdapter.setOnItemClickListener(this);
        msgAdapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void initData() {
        loadMsgs();
    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()){

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PushMsgInfo msgInfo = msgAdapter.getItem(position);
        // Only a link that passes URLUtil.isNetworkUrl launches an ACTION_VIEW intent; the status
        // check below runs whether or not a link was opened.
        if(msgInfo.goods_url != null && URLUtil.isNetworkUrl(msgInfo.goods_url)){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(msgInfo.goods_url);
            intent.setData(content_url);
            startActivity(intent);
        }

        // Only status 1 is confirmed; once the server answers, the item holds status 2, so later
        // taps do not post again.
        if(msgInfo.status == 1){
            msgConfirm(position);
        }
    }

    /**
     * Posts the message id to message-confirm and, on any response body, marks the item as status
     * 2 and redraws its row; failure or no network leaves the status at 1, so a later tap retries.
     */
    private void msgConfirm(int position) {
        PushMsgInfo msgInfo = msgAdapter.getItem(position);

        Map headParams = new HashMap<>();
        headParams.put("id", msgInfo.id);
        String url = MConfig.SERVER_URL+"user/message-confirm";
        MyHttpUtil.doPost(url, headParams, new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception e){
            }
            @Override
            public void noNetwork(){

            }
            @Override
            public void onResponse(String data) {
                // The shared item object is updated before the finishing check, so the model shows
                // the confirmation even if the screen is closing.
                msgInfo.status = 2;
                if (isFinishing()) {
                    return;
                }
                PushMsgListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws only the row at the position captured when the item was tapped.
                        msgAdapter.notifyItemChanged(position);
                    }
                });
            }
            @Override
            public void onComplete(){

            }
        });
    }


    /**
     * Requests the page held in PageNum and either appends it or ends load-more, setting
     * lastLoadCount for onLoadMoreRequested.
     */
    private void loadMsgs() {
        Map<String, String> headParams = new HashMap<>();
        headParams.put("page", ""+PageNum);
        String url = MConfig.SERVER_URL+"user/message-list";
        MyHttpUtil.doPost(url, headParams, new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception e){
                if (isFinishing()) {
                    return;
                }
                PushMsgListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If load-more had raised PageNum from 2 to 3, a failure puts it back at 2
                        // so the next load-more asks for page 3 again; page 1 is never lowered.
                        if (PageNum > 1) {
                            PageNum--;
                        }
                        // Puts the adapter's footer into its failed state so the user can trigger
                        // load-more again.
                        msgAdapter.loadMoreFail();
                    }
                });
            }
            @Override
            public void noNetwork(){

            }
            @Override
            public void onResponse(String data) {
                if (isFinishing()) {
                    return;
                }

                TypeToken<BaseListJson<PushMsgInfo>> typeToken = new TypeToken<BaseListJson<PushMsgInfo>>() {};
                // The TypeToken keeps the generic type, so data is deserialized as a List of
                // PushMsgInfo rather than raw maps.
                BaseListJson<PushMsgInfo> json = GsonUtils.fromJson(data, typeToken.getType());
                if(json != null){
                    List<PushMsgInfo> msgInfos = json.data;
                    if(msgInfos != null){
                        // Set before the UI post, so onLoadMoreRequested sees the new count.
                        lastLoadCount = msgInfos.size();
                        ViseLog.e("----- msgInfos size:"+msgInfos.size());
                        if (isFinishing()) {
                            return;
                        }
                        PushMsgListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page ends load-more; a non-empty one is appended and
                                // re-enables further requests.
                                if(lastLoadCount == 0){
                                    msgAdapter.loadMoreEnd(true);
                                } else {
                                    msgAdapter.addData(msgInfos);
                                    msgAdapter.loadMoreComplete();
                                }
                            }
                        });
                    } else {
                        // A null data list is treated like an empty page and ends the list.
                        lastLoadCount = 0;
                        if (isFinishing()) {
                            return;
                        }
                        PushMsgListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViseLog.e("----- NoMoreData 1111");
                                msgAdapter.loadMoreEnd(true);
                            }
                        });
                    }
                } else {
                    // A response that does not parse also ends the list rather than showing a
                    // failure.
                    lastLoadCount = 0;
                    if (isFinishing()) {
                        return;
                    }
                    PushMsgListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViseLog.e("----- NoMoreData 2222");
                            msgAdapter.loadMoreEnd(true);
                        }
                    });
                }
            }
            @Override
            public void onComplete(){
            }
        });
    }


    @Override
    public void onLoadMoreRequested() {
        // After an empty page, loading stops without a network call; otherwise the next page is
        // fetched, so if page 2 returned 10 items, page 3 is requested.
        if(lastLoadCount == 0){
            ViseLog.e("----- NoMoreData 33333");
            msgAdapter.loadMoreEnd(true);
            return;
        }
        PageNum++;
        loadMsgs();
    }
}
