/*
 * Lets the user either type their own story text or pick a lyric entry from server-supplied
 * categories, and hands the choice back to the caller through setResult. The "LrcContent" and
 * "LrcInfo" extras prefill the text box and the highlighted entry. getTags loads the categories
 * and builds one GetLrcInfoListHelper per category, while the tag list gets an extra "custom" tag
 * in front. Picking a tag shows either the text box or that category's paged list, and load-more
 * asks the same helper for its next page. Helper results are posted with runOnUiThread, and
 * results for a category that is no longer selected are dropped.
 */
package com.zenlavex.rocket.ui.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.bean.LrcTagInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.adapter.LrcInfoAdapter;
import com.zenlavex.rocket.ui.adapter.LrcTagAdapter;
import com.zenlavex.rocket.utils.datahelper.GetLrcInfoListHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Tag taps in the horizontal list arrive in onItemClick, and taps on buttons inside lyric rows
 * arrive in onItemChildClick.
 */
public class SelectStoryTextActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener,BaseQuickAdapter.OnItemChildClickListener {
    @BindView(R.id.edit_content)
    EditText edit_content;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.recyclerView_2)
    RecyclerView recyclerView_2;

    LrcTagAdapter adapter;
    LrcInfoAdapter adapter2;

    SmartRefreshLayout refreshLayout;

    /**
     * Text passed in through the "LrcContent" extra; when it is null the box is left empty.
     */
    String lrcContent;

    /**
     * Entry the caller had already chosen; it is highlighted in the list and compared by id when
     * an entry is used.
     */
    LrcInfo selectedLrcInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_story_text;
    }


    /**
     * Created in initData and released in onDestroy; the null check covers the case where it was
     * never created.
     */
    MyMusicPlayer musicPlayer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(musicPlayer!=null)musicPlayer.destory();
    }

    @Override
    protected void initView() {
        lrcContent  = getIntent().getStringExtra("LrcContent");
        selectedLrcInfo = (LrcInfo) getIntent().getSerializableExtra("LrcInfo");
        if(lrcContent!=null ){
            edit_content.setText(lrcContent);
        }
        //改变状态栏字体的颜色
        getStatusBarConfig()
                .statusBarColorInt(0x00F5F5F5)
                .statusBarDarkFont(true)
                .init();
        setTitleBarTransparent();
        setTitleBarDark();
        setRightTitle(R.string.common_step_complete);

        setLeftIcon(R.drawable.icon_back_new_dark);
        getTitleBar().setRightColor(getResources().getColor(R.color.color_5CCCE4));

        // Position 0 of this list is the custom tag added in getTags, so every adapter position is
        // one ahead of its index in getLrcInfoListHelperList.
        adapter = new LrcTagAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        adapter2 = new LrcInfoAdapter();
        recyclerView_2.setLayoutManager(new LinearLayoutManager(this));
        adapter2.bindToRecyclerView(recyclerView_2);
        adapter2.setOnItemChildClickListener(this);
        // The empty view is shown while a category's first page is loading.
        adapter2.setEmptyView(R.layout.empty_common,recyclerView_2);
        if(selectedLrcInfo!=null) {
            adapter2.setSelectedLrcInfo(selectedLrcInfo);
        }

        // The page starts in custom-text mode, so the paged list is hidden and only load-more (no
        // pull-to-refresh) is enabled.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setVisibility(View.GONE);
        edit_content.setVisibility(View.VISIBLE);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Pages whichever category is selected at the moment of the pull.
                queryNextPager(tagPosition);
            }
        });

    }


    @Override
    protected void initData() {

        musicPlayer = new MyMusicPlayer();
        getTags();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Text is trimmed, so whitespace-only input counts as empty and the activity finishes
        // without setting a result; otherwise the text goes back under "LrcContent" with
        // RESULT_OK.
        String lrc = edit_content.getText().toString().trim();
        if(TextUtils.isEmpty(lrc)){
            //没有内容，直接退出
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("LrcContent",lrc);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    private void getTags(){

        // The helper list is rebuilt on the callback before UI work is posted, in the same order
        // as the tags. For example, 3 server tags give helpers 0..2 and adapter items 0..3 with
        // the custom tag at 0. A null data field adds nothing, and failures are ignored.
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-cz/get-music-and-lrc-tag", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseListJson<LrcTagInfo>>() {}.getType();
                BaseListJson<LrcTagInfo> obj = GsonUtils.fromJson(response, type);

                List<LrcTagInfo> list = obj.data;
                if(list!=null){
                    getLrcInfoListHelperList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        getLrcInfoListHelperList.add(new GetLrcInfoListHelper(list.get(i).cate_id));
                    }
                    SelectStoryTextActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The custom tag carries only a title and is added before the server
                            // tags.
                            LrcTagInfo lrcTagInfo = new LrcTagInfo();
                            lrcTagInfo.title = getString(R.string.common_custom);
                            adapter.addData(lrcTagInfo);
                            adapter.addData(list);
                        }
                    });
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Null until getTags succeeds; each helper keeps the pages already loaded for its category.
     */
    List<GetLrcInfoListHelper> getLrcInfoListHelperList;
    /**
     * Index into getLrcInfoListHelperList of the selected category, or 0 before any pick.
     */
    int tagPosition;

    /**
     * A page shorter than this counts as the last one: a page of 7 items ends paging, while a page
     * of 10 allows another load.
     */
    final int PagerLimit = 10;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.adapter.setSelectedPosition(position);
        if(position ==0){
            //custom
            edit_content.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            edit_content.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            // Adapter position 3 maps to helper index 2.
            tagPosition = position -1;
            // Clears the previous category's end-of-list state so load-more works again on this
            // one.
            refreshLayout.resetNoMoreData();
            // Data already loaded for this category is shown directly, and the server is queried
            // only when the helper has nothing.
            List<LrcInfo> lrcInfoList = getLrcInfoListHelperList.get(tagPosition).getSearchedData();
            if(lrcInfoList!=null && !lrcInfoList.isEmpty()){
                adapter2.setNewData(lrcInfoList);
            }else {
                // Clears the list and shows the empty view until the first page arrives.
                adapter2.setNewData(null);
                adapter2.getEmptyView().setVisibility(View.VISIBLE);
                queryLrcInfoList(tagPosition);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The row is looked up by the clicked position and the action is chosen by which child
        // view was tapped.
        LrcInfo lrcInfo = (LrcInfo) adapter2.getItem(position);
        switch (view.getId()) {
            case R.id.iv_picture:{
                //preview
                musicPlayer.startPlay(lrcInfo.music_url);
                adapter2.setPreviewIndex(position);
                break;
            }
            case R.id.layout_playing_cover:{
                //stop preview
                adapter2.setPreviewIndex(-1);
                musicPlayer.stop();
                break;
            }
            case R.id.layout_use: {
                // Compares by id; selectedLrcInfo.id must be non-null for this comparison.
                if(selectedLrcInfo!=null && selectedLrcInfo.id.equals(lrcInfo.id)){
                    ViseLog.e("选的是同一个，直接finish");
                    finish();
                }
                //use it
                Intent intent = new Intent();
                intent.putExtra("LrcInfo",lrcInfo);
                setResult(Activity.RESULT_OK,intent);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Replaces the helper's listener and then starts its first page. The parameter shadows the
     * field, and the callback compares the two so a category the user has left is not shown.
     * finishLoadMore runs before that check so the loading indicator always stops.
     */
    private void queryLrcInfoList(int tagPosition){
        GetLrcInfoListHelper getLrcInfoListHelper = getLrcInfoListHelperList.get(tagPosition);
        getLrcInfoListHelper.setOnGetLrcInfoListListener(new GetLrcInfoListHelper.OnGetLrcInfoListListener() {
            @Override
            public void onGet(List<LrcInfo> totalList, int pagerSize, boolean noMoreData) {
                SelectStoryTextActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        if(tagPosition != SelectStoryTextActivity.this.tagPosition){
                            return;
                        }
                        if(pagerSize<PagerLimit){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        // Hides the empty view that onItemClick showed for this category.
                        adapter2.getEmptyView().setVisibility(View.GONE);
                        // setNewData replaces the adapter contents, so the helper's list has to
                        // hold every page loaded so far for earlier rows to stay visible.
                        adapter2.setNewData(totalList);
                    }
                });
            }
        });
        getLrcInfoListHelper.startQueryFirstPage();
    }

    /**
     * Same flow as queryLrcInfoList, but it asks for the following page and leaves the empty view
     * alone.
     */
    private void queryNextPager(int tagPosition){
        GetLrcInfoListHelper getLrcInfoListHelper = getLrcInfoListHelperList.get(tagPosition);
        getLrcInfoListHelper.setOnGetLrcInfoListListener(new GetLrcInfoListHelper.OnGetLrcInfoListListener() {
            @Override
            public void onGet(List<LrcInfo> totalList, int pagerSize, boolean noMoreData) {
                SelectStoryTextActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                        if(tagPosition != SelectStoryTextActivity.this.tagPosition){
                            return;
                        }
                        if(pagerSize<PagerLimit){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        adapter2.setNewData(totalList);
                    }
                });
            }
        });
        getLrcInfoListHelper.startQueryMore();
    }
}
