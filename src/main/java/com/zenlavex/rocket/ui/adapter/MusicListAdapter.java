/*
 * Lists MusicInfo tracks with title, duration and an updated date, and highlights the row whose
 * position equals selectedPosition. The holder builds its own view from item_musicinfo, and on
 * each bind it sets the text and then the colours, so a reused row never keeps an earlier
 * highlight.
 */
package com.zenlavex.rocket.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.TimeUtils;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.MusicInfo;

public final class MusicListAdapter extends MyRecyclerViewAdapter<MusicInfo> {

    /**
     * Text colour for rows that are not selected; selected rows use white text on colorPrimary.
     */
    int Color_NormalText = Color.parseColor("#7E7E7E");
    int Color_SelectedText = Color.WHITE;

    public MusicListAdapter(Context context) {
        super(context);
    }

    /**
     * -1 means no row is selected, and getSelectedPosition returns this raw value, so callers must
     * check for it.
     */
    int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A negative position is stored without a redraw, so a row that was highlighted stays
        // highlighted until it is rebound.
        if(position >=0) {
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView tv_title;

        private TextView tv_duration;

        private TextView tv_time;

        private View layout_item;

        /**
         * Views are looked up once here and reused on every bind.
         */
        ViewHolder() {
            super(R.layout.item_musicinfo);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_duration= (TextView) findViewById(R.id.tv_duration);
            tv_time= (TextView) findViewById(R.id.tv_time);
            layout_item = findViewById(R.id.layout_item);
        }

        @Override
        public void onBindView(int position) {
            MusicInfo musicInfo = getItem(position);
            tv_title.setText(musicInfo.title);
            tv_duration.setText(musicInfo.duration);
            // An empty updated_at clears tv_time. Text that is not a whole number makes
            // Long.valueOf throw NumberFormatException. A value of "1600000000" seconds becomes
            // 1600000000000 ms.
            if(!TextUtils.isEmpty(musicInfo.updated_at)) {
                // updated_at is in seconds
                tv_time.setText(TimeUtils.millis2String(Long.valueOf(musicInfo.updated_at) * 1000, "yyyy-MM-dd"));
            } else {
                tv_time.setText("");
            }
            // Both branches set the background and all three text colours: with selectedPosition
            // 2, row 2 turns colorPrimary with white text, and if that holder is reused for row 5
            // it returns to transparent with the normal colour.
            if(position == selectedPosition) {
                layout_item.setBackgroundResource(R.color.colorPrimary);
                tv_title.setTextColor(Color_SelectedText);
                tv_duration.setTextColor(Color_SelectedText);
                tv_time.setTextColor(Color_SelectedText);
            }
            else {
                layout_item.setBackgroundResource(R.color.transparent);
                tv_title.setTextColor(Color_NormalText);
                tv_duration.setTextColor(Color_NormalText);
                tv_time.setTextColor(Color_NormalText);
            }
        }
    }
}
