/*
 * Shows one tag's lyric list page by page and lets the user preview a track or pick an entry.
 * newInstance stores the category id in the arguments, and initData reads it to start a
 * GetLrcInfoListHelper. The helper's onGet callback replaces the adapter contents with its list
 * and either ends or reopens load-more. Previews and results go through the hosting
 * SelectLrcActivity's shared player, setResult and finish.
 */
package com.calrevan.app.ui.activity.anfu_music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.adapter.LrcInfoAdapter;
import com.calrevan.app.utils.datahelper.GetLrcInfoListHelper;

import java.util.List;

public class SelectLrcFragment extends MyFragment<SelectLrcActivity> implements GetLrcInfoListHelper.OnGetLrcInfoListListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    LrcInfoAdapter lrcInfoAdapter;

    private String  cate_id;

    private GetLrcInfoListHelper getLrcInfoListHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_lrc;
    }

    /**
     * The id is stored with putSerializable and read back with getString, which works because the
     * value is a String.
     */
    public static SelectLrcFragment newInstance(String cate_id) {

        SelectLrcFragment fragment = new SelectLrcFragment();
        Bundle args=new Bundle();
        args.putSerializable("CateId",  cate_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        lrcInfoAdapter=new LrcInfoAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        lrcInfoAdapter.bindToRecyclerView(recyclerView);
        lrcInfoAdapter.setOnItemChildClickListener(this);
        lrcInfoAdapter.setEmptyView(R.layout.empty_common,recyclerView);
        lrcInfoAdapter.setOnLoadMoreListener(this,recyclerView);
        // This marks the entry the caller had already picked.
        if (getAttachActivity().selectedLrcInfo!=null){
            lrcInfoAdapter.setSelectedLrcInfo(getAttachActivity().selectedLrcInfo);
        }
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    protected void initData() {
        // Without arguments, no helper is created and nothing is queried.
        if (getArguments()!=null){
            cate_id= getArguments().getString("CateId");
            getLrcInfoListHelper=new GetLrcInfoListHelper(cate_id);
            getLrcInfoListHelper.setOnGetLrcInfoListListener(this);
            getLrcInfoListHelper.startQueryFirstPage();
        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // All rows are rebound each time this page becomes visible.
        lrcInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        LrcInfo info=lrcInfoAdapter.getItem(position);
        switch (view.getId()){
            case R.id.iv_picture:
                // Preview plays through the activity's single player, so a preview started here
                // replaces any track already playing.
                getAttachActivity().musicPlayer.startPlay(info.music_url);
                lrcInfoAdapter.setPreviewIndex(position);
                break;
            case R.id.layout_playing_cover:
                // An index of -1 clears the preview mark on every row.
                lrcInfoAdapter.setPreviewIndex(-1);
                getAttachActivity().musicPlayer.stop();
                break;
            case R.id.layout_use:
                // If the same entry as the caller's current pick is chosen, the screen finishes
                // with no result, so the caller keeps its own.
                if (getAttachActivity().selectedLrcInfo!=null&&getAttachActivity().selectedLrcInfo.id.equals(info.id)){
                    ViseLog.e("选的是同一个，直接finish");
                    getAttachActivity().finish();
                    return;
                }
                // Any other pick is returned as "LrcInfo", and the whole selection screen finishes
                // from this page.
                Intent intent=new Intent();
                intent.putExtra("LrcInfo",info);
                getAttachActivity().setResult(Activity.RESULT_OK,intent);
                getAttachActivity().finish();
                break;

        }
    }

    @Override
    public void onLoadMoreRequested() {
        ViseLog.e("----onLoadMoreRequested");
        getLrcInfoListHelper.startQueryMore();
    }

    @Override
    public void onGet(final List<LrcInfo> totalList, int page, final boolean noMoreData) {
        // The callback may arrive off the main thread, so the adapter is updated inside
        // runOnUiThread. setNewData replaces the rows with totalList. loadMoreEnd(true) stops
        // further requests, while loadMoreComplete allows the next page.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lrcInfoAdapter.setNewData(totalList);
                if (noMoreData){
                    ViseLog.e("---- loadMoreEnd");
                    lrcInfoAdapter.loadMoreEnd(true);
                }else{
                    lrcInfoAdapter.loadMoreComplete();
                }

            }
        });
    }
}
