/*
 * Lists StoryDraftInfo drafts by creation time in item_musicinfo_horizon cells. An editing mode
 * adds a check mark to each draft that reflects its deleteChecked flag.
 */
package com.zenlavex.rocket.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.StoryDraftInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class StoryDraftListHorizonAdapter extends BaseQuickAdapter<StoryDraftInfo, BaseViewHolder> {

    boolean editing;
    /**
     * Redraws every cell so the check marks appear or vanish at once.
     */
    public void setEditing(boolean b)
    {
        editing = b;
        notifyDataSetChanged();
    }

    public boolean isEditing(){
        return editing;
    }

    int spanCount = 0;
    public StoryDraftListHorizonAdapter(int spanCount) {
        super(R.layout.item_musicinfo_horizon);
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryDraftInfo item) {
        helper.setText(R.id.tv_title,item.create_time);
        helper.getView(R.id.iv_picture);

        ImageView iv_check = (ImageView) helper.getView(R.id.iv_check);

        // In editing mode the icon is checked or normal according to deleteChecked; outside it the
        // icon is GONE whatever the flag says, so flags can stay set across mode changes.
        if(editing) {
            iv_check.setVisibility(View.VISIBLE);
            if(item.deleteChecked) {
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            }
            else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        }
        else {
            iv_check.setVisibility(View.GONE);
        }
    }
}
