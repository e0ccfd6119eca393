/*
 * Binds background pictures into a list where the first row stands for the default background and
 * the other rows load their image from a URL. Each row also marks whether it is the current
 * background.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.SystemBgPicInfo;
import com.calrevan.image.ImageLoader;

public class SystemBgPicAdapter extends BaseQuickAdapter<SystemBgPicInfo, BaseViewHolder> {

    public SystemBgPicAdapter() {
        super(R.layout.item_systempic);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemBgPicInfo item) {

        // Position 0 shows the default label over a transparent image, so the first item's
        // background_url is never loaded.
        if (helper.getLayoutPosition() == 0) {
            helper.setVisible(R.id.tv_default, true);
            helper.setImageResource(R.id.iv_bg, R.color.transparent);
        } else {
            helper.setVisible(R.id.tv_default, false);
            ImageView iv_bg = helper.getView(R.id.iv_bg);
            String url = EncodeUtils.urlDecode(item.background_url);
            ImageLoader.with(getRecyclerView().getContext()).load(url).into(iv_bg);
        }

        // Only an iscurrent of exactly 1 counts as current; any other value shows the download
        // icon on the plain cover.
        if (item.iscurrent == 1) {
            helper.setImageResource(R.id.iv_state, R.drawable.icon_pic_checked);
            helper.setBackgroundRes(R.id.iv_state, R.drawable.bg_systempic_cover_checked);
        } else {
            helper.setImageResource(R.id.iv_state, R.drawable.icon_download);
            helper.setBackgroundRes(R.id.iv_state, R.drawable.bg_systempic_cover);
        }

    }

}
