/*
 * Shows a vertical list of GFWork items through a GFWorkAdapter attached to the RecyclerView that
 * ButterKnife injects. initView builds the adapter and layout manager, and initData relies on that
 * adapter to load the cbsgf list from kouDaiMingXingDetail when that field is set. Taps on child
 * views inside a row come back to onItemClick, which picks the action by the tapped view's id.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.koudai.GFWork;
import com.calrevan.app.bean.teach.koudai.KouDaiMingXingDetail;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.GFWorkAdapter;
import com.calrevan.app.utils.MyUtils;

public class GFWorkListActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.push_big_bigview_defaultView) RecyclerView recyclerView_content;
    GFWorkAdapter workAdapter;
    private KouDaiMingXingDetail kouDaiMingXingDetail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_gf_work_list;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        setTitleBarBgColor(getResources().getColor(R.color.color_anfu_color_mode_normal));
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_anfu_color_mode_3_checked);

        workAdapter = new GFWorkAdapter();
        recyclerView_content.setLayoutManager(new LinearLayoutManager(this));
        workAdapter.bindToRecyclerView(recyclerView_content);
        // Registers for child-view clicks rather than whole-row clicks, so onItemClick receives
        // the inner view that was tapped and switches on its id.
        workAdapter.setOnItemChildClickListener(this::onItemClick);
    }

    @Override
    protected void initData() {
        if (kouDaiMingXingDetail != null) {
            workAdapter.setNewData( kouDaiMingXingDetail.cbsgf);
        }
    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        // Drops the click when MyUtils.isFastClick reports that it came too soon after the
        // previous one.
        if (MyUtils.isFastClick()) return;

        switch (view.getId()) {
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GFWork work;
        switch (view.getId()){
            case R.id.iv_check:
                break;
            case R.id.layout_navi_5://开始播放
                // The adapter position maps straight to the GFWork at that index in the adapter's
                // current data.
                work = workAdapter.getItem(position);
                startPlayAction(work);
                break;
        }
    }

    private void startPlayAction(GFWork work) {
    }
}
