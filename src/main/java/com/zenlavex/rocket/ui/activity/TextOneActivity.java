/*
 * Test screen that streams a fixed MP3 through a MyMusicPlayer it owns and lets the user seek it
 * with a 0–100 seek bar. The seek only happens when the user releases the bar, and scroll values
 * from a waveform view are just logged. The player is created with the activity and released in
 * onDestroy.
 */
package com.zenlavex.rocket.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;

import com.zenlavex.audio.mediaplayer.MediaPlayerCacheUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.widget.AudioWaveView;

public class TextOneActivity extends AdapterHeightActivity {
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    private String TAG = "TextOneActivity";
    /**
     * Created as a field initializer, so it exists before any callback runs and is shared by the
     * seek listener, initData and onDestroy.
     */
    MyMusicPlayer myMusicPlayer = new MyMusicPlayer();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMusicPlayer.destory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test1;
    }

    @Override
    protected void initView() {
        // The media-player cache helper is initialised with this activity before the listeners are
        // wired up.
        MediaPlayerCacheUtils.getInstance().init(this);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The field is set at construction and never reassigned here, so this check only
                // guards against a later change.
                if (TextOneActivity.this.myMusicPlayer != null) {
                    // Map the 0-100 progress onto the track duration
                    int   targetPosition = (int) (TextOneActivity.this.myMusicPlayer.getDuration() * (seekBar.getProgress() / 100f));
                    TextOneActivity.this.myMusicPlayer.seekToPlaying(targetPosition);
                }
            }

        });

        AudioWaveView waveview = findViewById(R.id.waveview);
        waveview.setOnScrollPositionProgressListener(new AudioWaveView.onScrollPositionProgressListener() {
            @Override
            public void onScrollTo(float value) {
                // The scroll fraction is multiplied by 50 for the log only; playback is not
                // touched.
                Log.e(TAG, "---滑动到：" + 50 * value);
            }

        });
    }

    @Override
    protected void initData() {
        Log.e(TAG, "---new mediaPlayer---- ");
        loadMusic();
        // Starts playback of the configured test URL, which the seek bar then moves around in.
        myMusicPlayer.startPlay(MConfig.TEST_mp3Url_2);
    }

    private void loadMusic() {

    }

    @Override
    public void onClick(View v) {

    }

}
