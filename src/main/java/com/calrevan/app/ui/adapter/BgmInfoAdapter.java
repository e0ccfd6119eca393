/*
 * Fills rows of a background-sound list whose first row stands for having no background sound, so
 * that row's look depends only on whether a selection exists. Any other row highlights its title
 * when its id equals the selected item's id. It shows a playing overlay when its id equals the
 * preview item's id. setSelectedBgmInfo updates both references at once and rebinds every row.
 */
package com.calrevan.app.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.image.ImageLoader;

/**
 * 安趣输出音效库音效条目
 */
public class BgmInfoAdapter extends BaseQuickAdapter<BgmInfo, BaseViewHolder> {
    private BgmInfo selectedBgmInfo;
    private BgmInfo previewBgmInfo;

    /**
     * 设置选中音乐
     * @param selectedBgmInfo
     * @param previewBgmInfo
     */
    public void setSelectedBgmInfo(BgmInfo selectedBgmInfo, BgmInfo previewBgmInfo) {
        // Both fields change before the single refresh, so rows never draw a mix of old and new
        // state. A null selection means the no-sound row is the chosen one.
        this.previewBgmInfo = previewBgmInfo;
        this.selectedBgmInfo = selectedBgmInfo;
        notifyDataSetChanged();
    }

    public BgmInfoAdapter() {
        super(R.layout.item_bgm_info);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BgmInfo item) {
        ImageView iv_head = helper.getView(R.id.iv_picture);
        helper.setText(R.id.tv_title,item.title);

        // The first row is treated as the no-sound entry by its position, whatever item sits
        // there; that item only supplies the title.
        if (helper.getAdapterPosition() == 0){
            helper.setGone(R.id.tv_null,true);//无背景音乐
            helper.setVisible(R.id.layout_playing_cover,false);
            if (selectedBgmInfo == null){
                helper.setBackgroundRes(R.id.bg_circle,R.drawable.bg_dash_circle_7cd1e4);
                helper.setTextColor(R.id.tv_null, getRecyclerView().getResources().getColor(R.color.color_5CCCE4));
            }else {
                helper.setBackgroundRes(R.id.bg_circle,R.drawable.bg_dash_circle_868a9d);
                helper.setTextColor(R.id.tv_null, getRecyclerView().getResources().getColor(R.color.color_868A9D));
            }

            // A transparent image replaces any picture left over from a recycled row.
            iv_head.setImageResource(R.color.transparent);
        }else {
            // Ids are compared with equals and guarded against null, so an item without an id is
            // never highlighted or shown as playing.
            if (selectedBgmInfo != null && item.id != null && item.id.equals(selectedBgmInfo.id)){
                helper.setTextColor(R.id.tv_title, getRecyclerView().getResources().getColor(R.color.color_5CCCE4));
            }else {
                helper.setTextColor(R.id.tv_title, getRecyclerView().getResources().getColor(R.color.color_868A9D));
            }

            helper.setGone(R.id.tv_null,false);
            helper.setBackgroundRes(R.id.bg_circle,R.color.transparent);
            ImageLoader.with(getRecyclerView().getContext()).load(item.picture_url).circle().into(iv_head);

            if (previewBgmInfo != null && item.id != null && item.id.equals(previewBgmInfo.id)){
                helper.setVisible(R.id.layout_playing_cover,true);
            }else {
                helper.setVisible(R.id.layout_playing_cover,false);
            }
        }
    }
}
