/*
 * Binds background music choices. The row at adapter position 0 acts as a fixed "none" entry, and
 * every other row shows a title, a circular cover and a selection colour. setSelectedBgmInfo
 * stores the selected entry and the previewed entry together and then redraws every row. Rows are
 * matched to those two entries by id, not by reference.
 */
package com.zenlavex.rocket.ui.adapter;

import android.widget.ImageView;

import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BgmInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BgmInfoAdapter extends BaseQuickAdapter<BgmInfo, BaseViewHolder> {

    private  BgmInfo selectedBgmInfo;

    private  BgmInfo previewBgmInfo;

    public void setSelectedBgmInfo(BgmInfo selectedBgmInfo,BgmInfo previewBgmInfo) {
        this.previewBgmInfo = previewBgmInfo;
        this.selectedBgmInfo = selectedBgmInfo;
        notifyDataSetChanged();
    }

    public BgmInfoAdapter() {
        super(R.layout.item_bgm_info);
    }

    @Override
    protected void convert(BaseViewHolder helper, BgmInfo item) {

        ImageView imageView = helper.getView(R.id.iv_picture);
        helper.setText(R.id.tv_title, item.title);

        // The first row ignores its item's picture and shows the tv_null label over a dashed
        // circle. The blue style marks it as chosen when selectedBgmInfo is null, and the grey
        // style is used once any entry is selected.
        if (helper.getAdapterPosition() == 0) {
            helper.setGone(R.id.tv_null,true);
            helper.setVisible(R.id.layout_playing_cover, false);
            if (selectedBgmInfo == null) {
                helper.setBackgroundRes(R.id.bg_circle, R.drawable.bg_dash_circle_7cd1e4);
                helper.setTextColor(R.id.tv_null, getRecyclerView().getResources().getColor(R.color.color_5CCCE4));
            }else {
                helper.setBackgroundRes(R.id.bg_circle, R.drawable.bg_dash_circle_868a9d);
                helper.setTextColor(R.id.tv_null, getRecyclerView().getResources().getColor(R.color.color_868A9D));
            }

            // Clears whatever image a recycled row may still hold from an earlier cover load.
            imageView.setImageResource(R.color.transparent);
        }else {

            // An item with a null id never matches, so it is always drawn unselected and never
            // shows the playing cover.
            if (selectedBgmInfo!=null && item.id!=null && item.id.equals(selectedBgmInfo.id)) {
                helper.setTextColor(R.id.tv_title, getRecyclerView().getResources().getColor(R.color.color_5CCCE4));
            }else {
                helper.setTextColor(R.id.tv_title, getRecyclerView().getResources().getColor(R.color.color_868A9D));
            }

            helper.setGone(R.id.tv_null,false);
            helper.setBackgroundRes(R.id.bg_circle, R.color.transparent);
            ImageLoader.with(getRecyclerView().getContext()).load(item.picture_url).circle().into(imageView);

            if (previewBgmInfo!=null && item.id!=null && item.id.equals(previewBgmInfo.id)) {
                helper.setVisible(R.id.layout_playing_cover, true);
            } else {
                helper.setVisible(R.id.layout_playing_cover, false);
            }
        }
    }
}
