/*
 * Binds music entries into the horizontal item layout, showing each title and a circular cover
 * loaded from the URL-decoded picture address. Two pieces of adapter state drive every row. The
 * editing flag reveals a delete check icon, but only for entries that are not system music. The
 * preview entry's row is the only one that shows the playing cover. Each setter redraws all rows
 * so visible rows pick up the change.
 */
package com.zenlavex.rocket.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AnfuMusicInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AnfuMusicListHorizonAdapter extends BaseQuickAdapter<AnfuMusicInfo, BaseViewHolder> {

    /**
     * Matched by reference in convert, so it must be the very object held in the adapter's data;
     * an equal copy never lights up a row.
     */
    private AnfuMusicInfo previewMusicInfo;
    int spanCount = 0;
    boolean editing;

    public AnfuMusicInfo getPreviewMusicInfo() {
        return previewMusicInfo;
    }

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
    protected void convert(BaseViewHolder helper, AnfuMusicInfo item) {

        helper.setText(R.id.tv_title, item.title);

        ImageView imageView = helper.getView(R.id.iv_picture);

        ImageLoader.with(getRecyclerView().getContext()).load(EncodeUtils.urlDecode(item.picture_url)).circle().into(imageView);

        ImageView iv_check = helper.getView(R.id.iv_check);

        if (editing) {

            // System music gets no visible check icon even in editing mode, although its icon
            // image is still set below.
            if (!item.isSystemMusic()) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.GONE);
            }

            // 是否处于选中状态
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
