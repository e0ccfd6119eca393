/*
 * Binds music draft records into the horizontal music item layout, labelling each card with the
 * draft's creation time. The editing flag, changed through setEditing, decides whether each card
 * shows a check icon, and the icon's image follows the item's deleteChecked flag. The playing
 * cover is always hidden on these cards.
 */
package com.zenlavex.rocket.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AnfuMusicDraftInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AnfuMusicDraftListHorizonAdapter extends BaseQuickAdapter<AnfuMusicDraftInfo, BaseViewHolder> {


    int spanCount = 0;
    /**
     * Read by convert on every bind. setEditing redraws all rows so the change also reaches rows
     * already on screen.
     */
    boolean editing;

    public void setEditing(boolean editing) {
        this.editing = editing;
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
    protected void convert(BaseViewHolder helper, AnfuMusicDraftInfo item) {

        helper.setText(R.id.tv_title, item.create_time);

        ImageView imageView = helper.getView(R.id.iv_picture);

        ImageView iv_check = helper.getView(R.id.iv_check);

        if (editing) {
            iv_check.setVisibility(View.VISIBLE);
            if (item.deleteChecked) {
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            } else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        } else {
            iv_check.setVisibility(View.GONE);
        }

        // Rows are recycled, so the cover is reset on every bind rather than left as an earlier
        // item had it.
        helper.setVisible(R.id.layout_playing_cover, false);


    }
}
