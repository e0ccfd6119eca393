/*
 * Shows the paged lyric list for the one category given by the "CateId" argument, inside
 * SelectLrcActivity. initData hands the id to GetLrcInfoListHelper and asks for the first page;
 * reaching the list end asks for more, and each result arrives in onGet as the whole list loaded
 * so far. Row buttons preview the music through the activity's shared player, stop it, or return
 * the chosen LrcInfo to the activity's caller and close the activity.
 */
package com.zenlavex.rocket.ui.activity.anfu_music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.adapter.LrcInfoAdapter;
import com.zenlavex.rocket.utils.datahelper.GetLrcInfoListHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;

import java.util.List;

public class SelectLrcFragment extends MyFragment<SelectLrcActivity> implements GetLrcInfoListHelper.OnGetLrcInfoListListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;

	LrcInfoAdapter lrcInfoAdapter;
	private GetLrcInfoListHelper getLrcInfoListHelper;
	private String cate_id;

	public static SelectLrcFragment newInstance(String cateId) {
		SelectLrcFragment selectLrcFragment = new SelectLrcFragment();
		Bundle args = new Bundle();
		// Stored as Serializable but read back with getString, which works because the value is a
		// String.
		args.putSerializable("CateId", cateId);
		selectLrcFragment.setArguments(args);
		return selectLrcFragment;
	}

	@Override
	public void initImmersionBar() {

	}

	@Override
	protected void initView() {
		lrcInfoAdapter = new LrcInfoAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		lrcInfoAdapter.bindToRecyclerView(recyclerView);
		lrcInfoAdapter.setOnItemChildClickListener(this);
		lrcInfoAdapter.setEmptyView(R.layout.empty_common, recyclerView);
		lrcInfoAdapter.setOnLoadMoreListener(this, recyclerView);
		// The activity sets selectedLrcInfo in its initView, before the tag request that creates
		// this fragment.
		if (getAttachActivity().selectedLrcInfo != null) {
			lrcInfoAdapter.setSelectedLrcInfo(getAttachActivity().selectedLrcInfo);
		}
	}

	@Override
	protected void initData() {
		// Without arguments no query is started, and the list keeps its empty view.
		if (getArguments() != null) {
			cate_id = getArguments().getString("CateId");
			getLrcInfoListHelper = new GetLrcInfoListHelper(cate_id);
			getLrcInfoListHelper.setOnGetLrcInfoListListener(this);
			getLrcInfoListHelper.startQueryFirstPage();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_select_lrc;
	}

	@Override
	public void onVisible() {
		super.onVisible();
		// Rebinds every row each time this page is shown again.
		lrcInfoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		final LrcInfo lrcInfo = lrcInfoAdapter.getItem(position);
		switch (view.getId()) {
			case R.id.iv_picture:
				getAttachActivity().musicPlayer.startPlay(lrcInfo.music_url);
				// Marks the row being previewed; passing -1 below clears the mark when playback is
				// stopped.
				lrcInfoAdapter.setPreviewIndex(position);
				break;
			case R.id.layout_playing_cover:
				lrcInfoAdapter.setPreviewIndex(-1);
				getAttachActivity().musicPlayer.stop();
				break;

			case R.id.layout_use:

				if (getAttachActivity().selectedLrcInfo != null && getAttachActivity().selectedLrcInfo.id.equals(lrcInfo.id)) {
					ViseLog.e("选的是同一个，直接finish");
					getAttachActivity().finish();
				}
				Intent intent = new Intent();
				// The activity's caller reads this extra back as a Serializable LrcInfo.
				intent.putExtra("LrcInfo", lrcInfo);
				getAttachActivity().setResult(Activity.RESULT_OK, intent);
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
	public void onGet(final List<LrcInfo> totalList, int currentPagerSize, final boolean noMoreData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lrcInfoAdapter.setNewData(totalList);
				if (noMoreData) {
					ViseLog.e("---- loadMoreEnd");
					lrcInfoAdapter.loadMoreEnd(true);
				}
				else {
					lrcInfoAdapter.loadMoreComplete();
				}
			}
		});
	}
}
