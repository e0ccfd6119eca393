/*
 * Shows a play list of PlayMusicInfo rows and marks the row whose listdetail_id equals playingId
 * with the select color and, while playing, the iv_playing indicator. The constructor fixes a
 * yellow or blue theme that sets both the select color and the indicator drawable. setPlayingId
 * refreshes the rows and scrolls to the matching item, while setPlaying only refreshes. Rows with
 * an audio URL and an attached kouDaiWorkAudio show its name and a duration formatted by
 * formatTime.
 */
package com.calrevan.app.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.PlayMusicInfo;

import java.util.List;

/**
 * 播放列表
 */
public class PlayListAdapter extends BaseQuickAdapter<PlayMusicInfo, BaseViewHolder> {


    private int normalColor;
    private int selectColor;

    /**
     * 当前播放状态
     *
     * @param playing
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    private boolean playing;

    private String playingId = "";

    public PlayListAdapter(boolean yellowStyle) {
        super(R.layout.item_playinfo);

        this.yellowStyle = yellowStyle;

        if (yellowStyle) {
            selectColor = Color.parseColor("#FEB800");
        } else {
            selectColor = Color.parseColor("#80D8EA");
        }
        normalColor = Color.parseColor("#5E6275");
    }

    boolean yellowStyle;

    /**
     * The scan is linear and stops at the first match; for an id not in the list, the rows still
     * refresh but the scroll position stays where it is.
     */
    public void setPlayingId(String playingId) {
        this.playingId = playingId;
        ViseLog.e(" setPlayingId:" + playingId);
        notifyDataSetChanged();

        //定位到位置上
        List<PlayMusicInfo> data = getData();
        if (data == null) {
            return;
        }
        int count = data.size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            PlayMusicInfo info = getItem(i);
            if (info.listdetail_id.equals(playingId)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            getRecyclerView().scrollToPosition(index);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PlayMusicInfo item) {

        // The drawable is set on every bind so that each holder shows the theme chosen in the
        // constructor.
        if (yellowStyle) {
            helper.setImageResource(R.id.iv_playing, R.drawable.image_playing_yellow);
        } else {
            helper.setImageResource(R.id.iv_playing, R.drawable.image_playing_blue);
        }

        int position = helper.getAdapterPosition();
        // Rows with a koudai_audio_url and a kouDaiWorkAudio take name and duration from
        // kouDaiWorkAudio; other rows use title and the raw duration text.
        if (!TextUtils.isEmpty(item.koudai_audio_url)) {
            if (item.kouDaiWorkAudio != null) {
                helper.setText(R.id.tv_audio_name, item.kouDaiWorkAudio.name);
                helper.setText(R.id.tv_duration, formatTime(item.kouDaiWorkAudio.duration));
            } else {
                helper.setText(R.id.tv_audio_name, item.title);
                helper.setText(R.id.tv_duration, item.duration);
            }
        } else {
            helper.setText(R.id.tv_audio_name, item.title);
            helper.setText(R.id.tv_duration, item.duration);
        }


        // The current item keeps the select color even when paused; only the indicator is hidden,
        // as GONE, while playback is paused.
        if (item.listdetail_id.equals(playingId)) {
            helper.setTextColor(R.id.tv_audio_name, selectColor);

            if (playing) {
                helper.setVisible(R.id.iv_playing, true);
            } else {
                helper.setGone(R.id.iv_playing, false);
            }
        } else {
            helper.setTextColor(R.id.tv_audio_name, normalColor);
            helper.setGone(R.id.iv_playing, false);
        }
    }

    /**
     * Turns seconds into mm:ss: 125 gives 2 and 5, printed as "02:05". For -5, division gives 0
     * and remainder -5, which is clamped to "00:00". Minutes are not capped at 59, so 3725 gives
     * "62:05".
     */
    private String formatTime(int time) {
        int min = time / 60;
        int seconds = time % 60;

        if (seconds < 0) {
            seconds = 0;
        }

        if (min < 0) {
            min = 0;
        }

        return String.format("%02d:%02d", min, seconds);
    }

}
