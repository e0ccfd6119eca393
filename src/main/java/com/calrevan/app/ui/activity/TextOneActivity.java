/*
 * A test screen that starts playing a fixed audio URL when its data loads. A seek bar jumps the
 * playback position, and a waveform view logs the positions it scrolls to. The player is created
 * along with the activity and destroyed in onDestroy.
 */
package com.calrevan.app.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;

import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.widget.AudioWaveView;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;

public class TextOneActivity extends MyActivity {
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    private String TAG="TextOneActivity";

    /**
     * The player is created when the activity is constructed, so it already exists before
     * initView's listeners or initData use it.
     */
    MyMusicPlayer myMusicPlayer=new MyMusicPlayer();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myMusicPlayer.destory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test1;//activity_test1
    }

    @Override
    protected void initView() {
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
                if (myMusicPlayer!=null){
                    // The progress is treated as a percentage of the duration by dividing it by
                    // 100f. For example, progress 25 with a duration of 200000 gives a seek
                    // position of 50000.
                    int pos = (int) (myMusicPlayer.getDuration() * (seekBar.getProgress() / 100f));
                    myMusicPlayer.seekToPlaying(pos);
                }
            }
        });

        AudioWaveView waveView= findViewById(R.id.waveview);
        waveView.setOnScrollPositionProgressListener(new AudioWaveView.onScrollPositionProgressListener() {
            @Override
            public void onScrollTo(float progress) {
                Log.e(TAG,"---滑动到："+progress*50);
            }
        });
    }

    private void loadMusic(){
    }
    @Override
    protected void initData() {
        Log.e(TAG,"---new mediaPlayer---- ");
        loadMusic();
        myMusicPlayer.startPlay(MConfig.TEST_mp3Url_2);

    }

    @Override
    public void onClick(View view) {

    }
}
