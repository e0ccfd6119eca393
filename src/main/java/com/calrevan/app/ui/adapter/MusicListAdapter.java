/*
 * Lists MusicInfo tracks with a custom ViewHolder built on MyRecyclerViewAdapter. The selection is
 * a pair of category tag and position, while nowTag records which category's list is on screen. A
 * row highlights only when both the tag and the position match, so showing another category clears
 * the highlight without losing the selection. setSelectedPosition also stores the playing flag
 * that shows iv_playing on the highlighted row, and only tag 0 shows the date column.
 */
package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.calrevan.app.R;
import com.calrevan.app.bean.MusicInfo;

public final class MusicListAdapter extends MyRecyclerViewAdapter<MusicInfo> {

    private boolean playing;

    /**
     * 当前选中的分类标签
     *
     * @param selectedTag
     * @param selectedPosition
     */
    public void setSelectedPosition(int selectedTag, int selectedPosition, boolean playing) {
        // All three values are stored before the one refresh, so rows bind against a consistent
        // state.
        this.playing = playing;
        this.selectedTag = selectedTag;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 当前选中的分类标签
     */
    int selectedTag;

    /**
     * 当前选中的列表项
     */
    int selectedPosition = -1;


    /**
     * 当前显示列表的标签
     */
    private int nowTag;

    /**
     * 设置当前展示列表的分类标签
     * @param nowTag
     */
    public void setNowTag(int nowTag) {
        // No refresh happens here, so rows that are already bound keep their old highlight and
        // date until they bind again.
        this.nowTag = nowTag;
    }

    /**
     * The text colors are parsed once for each adapter rather than on each bind.
     */
    int Color_NormalText = Color.parseColor("#7E7E7E");
    int Color_SelectedText = Color.parseColor("#FFFFFF");

    public MusicListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row type: the holder's constructor inflates item_musicinfo and looks
        // up its views once.
        return new ViewHolder();
    }

    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {
        private TextView tv_title;
        private TextView tv_duration;
        private TextView tv_time;
        private View layout_item;
        private ImageView iv_playing;

        ViewHolder() {
            super(R.layout.item_musicinfo);
            tv_title = findViewById(R.id.tv_title);
            tv_duration = findViewById(R.id.tv_duration);
            tv_time = findViewById(R.id.tv_time);
            layout_item = findViewById(R.id.layout_item);
            iv_playing = findViewById(R.id.iv_playing);
        }

        @Override
        public void onBindView(int position) {
            MusicInfo MusicInfo = getItem(position);
            tv_title.setText(MusicInfo.title);
            tv_duration.setText(MusicInfo.duration);

            // Example: with selectedTag 2 and selectedPosition 3, row 3 highlights only while
            // nowTag is 2, so row 3 of tag 0 stays plain.
            if (nowTag == selectedTag && position == selectedPosition) {
                layout_item.setBackgroundResource(R.color.colorPrimary);
                tv_title.setTextColor(Color_SelectedText);
                tv_duration.setTextColor(Color_SelectedText);
                tv_time.setTextColor(Color_SelectedText);
                if (playing){
                    iv_playing.setVisibility(View.VISIBLE);
                }else {
                    iv_playing.setVisibility(View.INVISIBLE);
                }
            } else {
                layout_item.setBackgroundResource(R.color.transparent);
                tv_title.setTextColor(Color_NormalText);
                tv_duration.setTextColor(Color_NormalText);
                tv_time.setTextColor(Color_NormalText);
                iv_playing.setVisibility(View.INVISIBLE);
            }

            //最新音乐才显示时间
            if (nowTag == 0) {
                if (!TextUtils.isEmpty(MusicInfo.updated_at)) {
                    // updated_at holds seconds and is multiplied by 1000 to give the milliseconds
                    // that millis2String expects; for example "90" becomes 90000 ms before being
                    // formatted as yyyy-MM-dd.
                    tv_time.setText(TimeUtils.millis2String(Long.valueOf(MusicInfo.updated_at) * 1000, "yyyy-MM-dd"));
                } else {
                    // The text is cleared explicitly in these branches because a recycled holder
                    // would otherwise keep another track's date.
                    tv_time.setText("");
                }
            } else { //其它的不显示
                tv_time.setText("");
            }
        }
    }
}
