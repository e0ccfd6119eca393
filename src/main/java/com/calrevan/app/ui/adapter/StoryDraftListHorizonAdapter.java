/*
 * Binds story drafts into a horizontal list item, showing each draft's creation time as the title
 * and, while editing, a check mark that mirrors the draft's deleteChecked flag.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.StoryDraftInfo;

public class StoryDraftListHorizonAdapter extends BaseQuickAdapter<StoryDraftInfo, BaseViewHolder> {

    boolean editing;
    int spanCount = 0;

    /**
     * Rebinds every row so the check marks appear or vanish together; callers switch edit mode
     * here for the whole list, not for single rows.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public StoryDraftListHorizonAdapter(int spanCount) {
        super(R.layout.item_musicinfo_horizon);
        this.spanCount = spanCount;
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryDraftInfo item) {

        helper.setText(R.id.tv_title, item.create_time);
        ImageView imageView = helper.getView(R.id.iv_picture);
        ImageView iv_check = helper.getView(R.id.iv_check);
        // Outside edit mode the check view is removed from the layout entirely, so its image is
        // left as it was.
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
    }

}
