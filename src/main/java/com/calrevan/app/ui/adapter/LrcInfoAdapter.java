/*
 * Lists LrcInfo lyric entries in item_lrc_info rows with title, a credit line built from lyricist,
 * composer and author, a circular picture and a use button. Two marks are kept apart: previewIndex
 * picks the row showing layout_playing_cover by adapter position, and selectedLrcInfo picks the
 * row whose button reads current use by comparing ids. Clicks on the use button, picture and cover
 * go to the adapter's child-click listener.
 */
package com.calrevan.app.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.image.ImageLoader;

public class LrcInfoAdapter extends BaseQuickAdapter<LrcInfo, BaseViewHolder> {

    //预览歌曲
    private int previewIndex = -1;

    /**
     * The start value -1 matches no adapter position, so no cover shows until an index is set.
     * Because the index is positional, inserting or removing rows shifts which item it marks.
     */
    public void setPreviewIndex(int previewIndex) {
        this.previewIndex = previewIndex;
        notifyDataSetChanged();
    }

    /**
     * 设置已选择的歌词
     *
     * @param selectedLrcInfo
     */
    public void setSelectedLrcInfo(LrcInfo selectedLrcInfo) {
        // Every row is rebound so the previous selection returns to the go-to-use style.
        this.selectedLrcInfo = selectedLrcInfo;
        if (selectedLrcInfo != null) {
            notifyDataSetChanged();
        }
    }

    private LrcInfo selectedLrcInfo;

    public LrcInfoAdapter() {
        super(R.layout.item_lrc_info);
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcInfo item) {

        //播放中显示
        int position = helper.getAdapterPosition();
        // Both branches set visibility because holders are recycled between rows.
        if (position == previewIndex) {
            helper.setVisible(R.id.layout_playing_cover, true);
        } else {
            helper.setVisible(R.id.layout_playing_cover, false);
        }

        helper.setText(R.id.tv_name, item.title);
        // Example: lyricist A, composer B and author C give "作词:A 作曲:B 演唱:C".
        helper.setText(R.id.tv_info, "作词:" + item.lyricist + " 作曲:" + item.composer + " 演唱:" + item.author);

        //图标
        ImageView iv_picture = helper.getView(R.id.iv_picture);
        ImageLoader.with(getRecyclerView().getContext())
                .load(item.picture_url)
                .circle()
                .into(iv_picture);

        //使用
        boolean isSelected = (selectedLrcInfo != null && selectedLrcInfo.id.equals(item.id));
        View layout_use = helper.getView(R.id.layout_use);
        TextView tv_status = helper.getView(R.id.tv_status);
        if (isSelected) {
            layout_use.setBackgroundResource(R.drawable.bg_stroke_80d9ec_radius_15dp);
            tv_status.setText(R.string.current_use);
            tv_status.setTextColor(Color.parseColor("#5CCCE4"));
        } else {
            layout_use.setBackgroundResource(R.drawable.selector_button_30dp_80d9ec);
            tv_status.setText(R.string.go_to_use);
            tv_status.setTextColor(Color.WHITE);
        }
        helper.addOnClickListener(R.id.layout_use);
        helper.addOnClickListener(R.id.iv_picture);
        helper.addOnClickListener(R.id.layout_playing_cover);
    }
}
