/*
 * Shows the user's push messages as a list that grows one page at a time. initData requests page 1
 * from user/message-list, and each load-more gesture asks for the next page. Each response is
 * parsed into BaseListJson<PushMsgInfo>. Its items are appended to the adapter on the UI thread,
 * and the size of that batch is kept in lastLoadCount. The load-more listener compares that count
 * with PagerLimit to decide whether another page can exist, and onComplete closes the footer's
 * loading state.
 */
package com.zenlavex.rocket.ui.activity.mine;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.PushMsgInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.PushMsgAdapter;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMsgListActivity extends AdapterHeightActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    PushMsgAdapter msgAdapter;

    /**
     * A batch smaller than this page size is read as the last page. With a limit of 10, a batch of
     * 10 lets the next load-more move PageNum from 1 to 2, while a batch of 7 ends paging. PageNum
     * starts at 1 and only increases.
     */
    final int PagerLimit = 10;
    //服务器端每页条数
    int lastLoadCount;
    //最后一次加载数据的条数
    private int PageNum = 1;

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
        msgAdapter = new PushMsgAdapter();
        // Later batches only go through msgAdapter.addData, and nothing in this class clears or
        // replaces items already loaded.
        msgAdapter.bindToRecyclerView(recyclerView);

        refreshLayout.setEnableLoadMore(true);
        // With pull-to-refresh off, the list can only be extended through load-more and is not
        // reloaded from page 1.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // lastLoadCount is still 0 before the first response arrives, so a load-more at
                // that point is also answered with no more data.
                if (lastLoadCount < PagerLimit) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                PageNum += 1;
                loadMsgs();
            }
        });
    }

    @Override
    protected void initData() {
        loadMsgs();
    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick())
            return;
        switch (view.getId()) {

        }
    }

    private void loadMsgs() {
        Map<String, String> param = new HashMap<>();
        param.put("page", "" + PageNum);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user/message-list", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                Type type = new TypeToken<BaseListJson<PushMsgInfo>>() {
                }.getType();
                final BaseListJson<PushMsgInfo> obj = GsonUtils.fromJson(json, type);
                // A body that does not parse, or one without a data list, returns here, so
                // lastLoadCount keeps the size of the previous batch.
                if (obj == null)
                    return;
                final List<PushMsgInfo> msgInfos = obj.data;
                if (msgInfos == null)
                    return;
                lastLoadCount = msgInfos.size();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // lastLoadCount has already been set when this runs, so the next load-more
                        // decision uses this batch's size.
                        msgAdapter.addData(msgInfos);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }
}
