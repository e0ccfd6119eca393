/*
 * Shows one search category as a titled three-column grid of category names taken from the
 * fragment's arguments; tapping a name opens the work list for that name. newInstance packs the
 * tag into a Bundle, initView builds the grid with its adapter, and initData reads the tag back,
 * fills the grid and centres a short row.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.teach.news.cate.LeftCateTagInfoSearch;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.teach.KouDaiWorkListFromCateNameActivity;
import com.calrevan.app.ui.adapter.KouDaiSearchCateAdapter;

public class KouDaiSearchCateFragment extends MyFragment<KouDaiCateAllActivity> implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    KouDaiSearchCateAdapter searchCateAdapter;

    /**
     * Set in initData, read by the posted centring runnable, and cleared in onDestroy.
     */
    LeftCateTagInfoSearch leftCateTagInfoSearch;

    @Override
    public void onDestroy() {
        super.onDestroy();
        leftCateTagInfoSearch = null;
        ViseLog.e(" KouDaiSearchCateFragment  onDestroy");
    }


    /**
     * The key "LeftCateTagInfoSearch" must match the one initData reads.
     */
    public static KouDaiSearchCateFragment newInstance(LeftCateTagInfoSearch tagInfoSearch) {
        KouDaiSearchCateFragment fragment = new KouDaiSearchCateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LeftCateTagInfoSearch", tagInfoSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cate_tag;
    }

    @Override
    protected void initView() {
        searchCateAdapter = new KouDaiSearchCateAdapter();
        // Three columns; the centring in initData divides by the same 3.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        searchCateAdapter.bindToRecyclerView(recyclerView);
        searchCateAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Absent arguments or tag leave the title and grid empty.
        if (getArguments() == null) {
            return;
        }
        leftCateTagInfoSearch = (LeftCateTagInfoSearch) getArguments().getSerializable("LeftCateTagInfoSearch");
        if (leftCateTagInfoSearch == null) {
            return;
        }
        tv_title.setText(leftCateTagInfoSearch.tag);
        searchCateAdapter.setNewData(leftCateTagInfoSearch.tag_detail);
        // Fewer than three names are centred after layout, once the width is known.
        if (leftCateTagInfoSearch.tag_detail.size() < 3) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int itemWidth = recyclerView.getWidth() / 3;
                    int totalWidth = leftCateTagInfoSearch.tag_detail.size() * itemWidth;
                    // Example: width 900 with 1 name gives itemWidth 300 and centerPadding 300.
                    // Padding of 300 on the left and -300 on the right keeps columns 300 wide, so
                    // the lone name sits in the middle column.
                    int centerPadding = (recyclerView.getWidth() - totalWidth) / 2;
                    recyclerView.setPadding(centerPadding, 0, -centerPadding, 0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Items are plain category name strings, passed on under the key "KouDaiCateName".
        String cateName = searchCateAdapter.getItem(position);
        Intent intent = new Intent(getAttachActivity(), KouDaiWorkListFromCateNameActivity.class);
        intent.putExtra("KouDaiCateName", cateName);
        startActivity(intent);
    }
}
