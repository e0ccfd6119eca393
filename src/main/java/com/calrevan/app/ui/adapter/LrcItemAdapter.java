/*
 * Renders a lyric as a mixed list of title rows and content rows, choosing the layout from each
 * LrcItem's view type. A caller drives the playback display through setSelectedPosition, which
 * stores the highlighted row and the playing flag together and redraws all rows; the getters let
 * callers read that state back. Only content rows react: the selected one takes a highlight color
 * and shows iv_playing while playing.
 */
package com.calrevan.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrevan.app.R;
import com.calrevan.app.bean.LrcItem;

import java.util.List;

public class LrcItemAdapter extends BaseMultiItemQuickAdapter<LrcItem, BaseViewHolder> {

    /**
     * 当前选中的行，播放时根据这个索引下来刷新歌词列表
     * 0-N
     */
    public void setSelectedPosition(int selectedPosition, boolean isPlaying) {
        // Both values are stored before the single refresh, so no row binds with a new position
        // and an old playing flag.
        this.selectedPosition = selectedPosition;
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    /**
     * 当前是否正在播放
     * @return
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 当前选中的位置
     * @return
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    private boolean isPlaying;

    public LrcItemAdapter(List<LrcItem> data) {
        super(data);
        //1: 标题, 2: 歌词内容
        addItemType(LrcItem.ViewType_Title, R.layout.item_lrc_title);
        addItemType(LrcItem.ViewType_Content, R.layout.item_lrc_content);
    }

    /**
     * -1 leaves every content row unhighlighted until a position is set.
     */
    private int selectedPosition = -1;

    @Override
    protected void convert(BaseViewHolder helper, LrcItem item) {
        int position = helper.getAdapterPosition();
        //按条目类型绑定
        switch (helper.getItemViewType()) {
            case LrcItem.ViewType_Title: {
                helper.setText(R.id.tv_title, item.getContent());
            }
            break;
            case LrcItem.ViewType_Content: {
                ImageView iv_playing = helper.getView(R.id.iv_playing);
                // The color and iv_playing visibility are set in every branch because recycled
                // holders keep what the last item bound. When the selected line is paused it stays
                // colored, but the icon is INVISIBLE and still keeps its space.
                if (position == selectedPosition) {
                    helper.setTextColor(R.id.tv_content, getRecyclerView().getResources().getColor(R.color.color_FE9999));

                    if (isPlaying) {
                        iv_playing.setVisibility(View.VISIBLE);
                    } else {
                        iv_playing.setVisibility(View.INVISIBLE);
                    }
                } else {
                    helper.setTextColor(R.id.tv_content, getRecyclerView().getResources().getColor(R.color.color_5e6275));
                    iv_playing.setVisibility(View.INVISIBLE);
                }
                helper.setText(R.id.tv_content, item.getContent());
            }
            break;
        }
    }


}
