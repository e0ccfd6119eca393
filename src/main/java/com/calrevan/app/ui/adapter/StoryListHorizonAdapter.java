/*
 * Binds stories into horizontal rows of two layouts, single and group, chosen by each item's view
 * type. Each row shows the title and a circular header image, plus an edit-mode check mark for
 * stories that are not system music. The one story held as the preview also gets a playing cover.
 * Callers set the preview and the edit flag, and each setter rebinds all rows.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.StoryInfo;
import com.calrevan.image.ImageLoader;

import java.util.List;

public class StoryListHorizonAdapter extends BaseMultiItemQuickAdapter<StoryInfo, BaseViewHolder> {

    /**
     * The story being previewed; convert compares it by reference, so it must be the same object
     * held in the adapter's data, not an equal copy.
     */
    private StoryInfo previewMusicInfo;
    public StoryInfo getPreviewMusicInfo() {
        return previewMusicInfo;
    }

    public void setPreviewMusicInfo(StoryInfo previewMusicInfo) {
        this.previewMusicInfo = previewMusicInfo;
        notifyDataSetChanged();
    }

    boolean editing;

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    public StoryListHorizonAdapter(List<StoryInfo> data) {
        super(data);
        addItemType(StoryInfo.ViewType_Single, R.layout.item_storyinfo_horizon);
        addItemType(StoryInfo.ViewType_Group, R.layout.item_storyinfo_group_horizon);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryInfo item) {

        helper.setText(R.id.tv_title, item.title);
        ImageView imageView = helper.getView(R.id.iv_picture);

        // The stored header URL is URL-encoded, so it is decoded before it is loaded.
        String url = EncodeUtils.urlDecode(item.header_url);
        ImageLoader.with(getRecyclerView().getContext()).load(url).circle().into(imageView);

        ImageView iv_check = helper.getView(R.id.iv_check);
        if (editing) {
            // System music never shows a check box, though its checked or unchecked image is still
            // set below.
            if (!item.isSystemMusic()) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.GONE);
            }
            if (item.deleteChecked) {
                iv_check.setImageResource(R.drawable.icon_manage_checked);
            } else {
                iv_check.setImageResource(R.drawable.icon_manage_normal);
            }
        } else {
            iv_check.setVisibility(View.GONE);
        }

        if (item == previewMusicInfo) {
            helper.setVisible(R.id.layout_playing_cover, true);
        } else {
            helper.setVisible(R.id.layout_playing_cover, false);
        }

    }

}
