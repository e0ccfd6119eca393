/*
 * Fills horizontal list rows of music drafts, showing each draft's create time as the title. While
 * editing mode is on, each row also shows a checkbox that reflects its deleteChecked flag.
 * Toggling editing through setEditing rebinds every row, so the checkboxes appear or vanish
 * together.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.AnfuMusicDraftInfo;

/**
 * 创作草稿音乐列表
 */
public class AnfuMusicDraftListHorizonAdapter extends BaseQuickAdapter<AnfuMusicDraftInfo, BaseViewHolder> {
    boolean editing;
    int spanCount = 0;

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Rebinds all rows, because every row's checkbox visibility depends on this flag.
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public AnfuMusicDraftListHorizonAdapter(int spanCount) {
        super(R.layout.item_musicinfo_horizon);
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(final BaseViewHolder helper, AnfuMusicDraftInfo item) {
        helper.setText(R.id.tv_title, item.create_time);

        ImageView iv_head = helper.getView(R.id.iv_picture);
        ImageView iv_check = helper.getView(R.id.iv_check);
        if (editing){
            iv_check.setVisibility(View.VISIBLE);
            // deleteChecked is stored on the item, so the check state survives view recycling;
            // whoever flips it must refresh the row to see the change.
            if (item.deleteChecked){
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            }else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        }else {
            iv_check.setVisibility(View.GONE);
        }

        // Drafts never show the playing overlay, so it is hidden on every bind, including recycled
        // rows.
        helper.setVisible(R.id.layout_playing_cover, false);

    }


}
