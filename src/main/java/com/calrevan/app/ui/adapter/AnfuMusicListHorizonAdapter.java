/*
 * Fills horizontal list rows of music items with a title and a round, URL-decoded picture. Two
 * states apply across all rows: editing mode, which shows delete checkboxes, and the single item
 * being previewed, which gets a playing overlay. Either setter stores its state and rebinds every
 * row. convert then derives each row's look from that state and the item's own deleteChecked flag.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.AnfuMusicInfo;
import com.calrevan.image.ImageLoader;

public class AnfuMusicListHorizonAdapter extends BaseQuickAdapter<AnfuMusicInfo, BaseViewHolder> {
    boolean editing;
    int spanCount = 0;
    /**
     * convert matches this by reference, so it must be the same object held in the adapter's data,
     * not an equal copy.
     */
    private AnfuMusicInfo previewMusicInfo;
    public AnfuMusicInfo getPreviewMusicInfo() {
        return previewMusicInfo;
    }

    /**
     * 设置播放预览状态
     * @param previewMusicInfo
     */
    public void setPreviewMusicInfo(AnfuMusicInfo previewMusicInfo) {
        this.previewMusicInfo = previewMusicInfo;
        notifyDataSetChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public AnfuMusicListHorizonAdapter(int spanCount) {
        super(R.layout.item_musicinfo_horizon);
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(final BaseViewHolder helper, AnfuMusicInfo item) {
        helper.setText(R.id.tv_title, item.title);
        ImageView iv_head = helper.getView(R.id.iv_picture);
        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.picture_url)).circle().into(iv_head);

        ImageView iv_check = helper.getView(R.id.iv_check);
        if (editing){
            // System music cannot be marked for deletion: its checkbox stays hidden in editing
            // mode, although its image is still set from deleteChecked.
            if (!item.isSystemMusic()){
                iv_check.setVisibility(View.VISIBLE);
            }else {
                iv_check.setVisibility(View.GONE);
            }

            if (item.deleteChecked){
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            }else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        }else {
            iv_check.setVisibility(View.GONE);
        }


        if (item == previewMusicInfo){
            helper.setVisible(R.id.layout_playing_cover,true);
        }else {
            helper.setVisible(R.id.layout_playing_cover,false);
        }

    }


}
