/*
 * Debug screen for recording while up to two raw PCM files play back. Each PCMPlayer plays the
 * path shown in its TextView, which the user picks through a system file picker, and each SeekBar
 * sets that player's volume to progress/100. During a recording the AWAudioRecorder asks shouldMix
 * for frames to mix, getting whatever buffer each player is playing paired with its slider volume.
 * It then reports the finished file through onRecordResult, whose path replaces the first player's
 * path. All four audio objects get the default config from AudioConfigFactory.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.audio.AWAudioRecorder;
import com.calrevan.audio.AWMP3Recorder;
import com.calrevan.audio.AudioConfigFactory;
import com.calrevan.audio.AudioFrameInfo;
import com.calrevan.audio.PCMPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此界面用于开发调试
 */
public class AudioTestActivity extends MyActivity implements AWAudioRecorder.RecordEventListener {

    /**
     * Path played by pcmPlayer; the first picker and each finished recording overwrite it.
     */
    @BindView(R.id.tv_file_path)
    TextView tv_file_path;
    /**
     * Path played by pcmPlayer2, set by the second picker.
     */
    @BindView(R.id.tv_file_path2)
    TextView tv_file_path2;
    /**
     * Progress divided by 100 sets pcmPlayer's volume and the weight of its frames in the mix; for
     * example, progress 50 gives 0.5.
     */
    @BindView(R.id.seek_volume_1)
    SeekBar seek_volume_1;
    @BindView(R.id.seek_volume_2)
    SeekBar seek_volume_2;

    /**
     * Request codes that tell onActivityResult which path view a picked file belongs to.
     */
    public static final int REQUEST_OPEN_FILE = 1;
    public static final int REQUEST_OPEN_FILE_2 = 2;

    AWAudioRecorder awAudioRecorder;
    AWMP3Recorder awmp3Recorder;
    /**
     * Two independent players, each a separate source of frames for the mix.
     */
    PCMPlayer pcmPlayer;
    PCMPlayer pcmPlayer2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_test;
    }

    @Override
    protected void initView() {
        // Default paths are bg2.pcm and bg1.pcm in the external storage root; play checks that
        // they exist before starting.
        tv_file_path.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bg2.pcm");
        tv_file_path2.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bg1.pcm");

        seek_volume_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The null check covers slider changes that fire while the player does not exist.
                if (pcmPlayer != null) {
                    pcmPlayer.setVolume(progress * 1F / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek_volume_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pcmPlayer2 != null) {
                    pcmPlayer2.setVolume(progress * 1F / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    @Override
    protected void initData() {
        // The recorder reports both finished files and mix requests to this activity through the
        // listener.
        awAudioRecorder = new AWAudioRecorder();
        awAudioRecorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());
        awAudioRecorder.setRecordResultListener(this);

        pcmPlayer = new PCMPlayer();
        pcmPlayer.setAudioConfig(AudioConfigFactory.createDefaultConfig());

        pcmPlayer2 = new PCMPlayer();
        pcmPlayer2.setAudioConfig(AudioConfigFactory.createDefaultConfig());

        awmp3Recorder = new AWMP3Recorder();
        awmp3Recorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());
    }

    @Override
    @OnClick({R.id.btn_select_pcm, R.id.btn_select_pcm2, R.id.btn_play_pcm,
            R.id.btn_play_pcm2, R.id.btn_stop_pcm, R.id.btn_stop_pcm2,
            R.id.btn_record_start, R.id.btn_stop_record})
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_select_pcm:
                // Opens the system picker for any openable content; the choice returns to
                // onActivityResult under REQUEST_OPEN_FILE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_OPEN_FILE);
                break;
            case R.id.btn_select_pcm2:
                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("*/*");
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent2, REQUEST_OPEN_FILE_2);
                break;
            case R.id.btn_play_pcm:
                // The path is read from the view at click time, so a picked or recorded path is
                // what plays. A missing file shows a toast and nothing starts.
                String path = tv_file_path.getText().toString();
                if (!new File(path).exists()) {
                    ToastUtils.showShort("文件不存在");
                    return;
                }
                pcmPlayer.play(path);
                break;
            case R.id.btn_play_pcm2:
                String path2 = tv_file_path2.getText().toString();
                if (!new File(path2).exists()) {
                    ToastUtils.showShort("文件不存在");
                    return;
                }
                pcmPlayer2.play(path2);
                break;
            case R.id.btn_stop_pcm:
                pcmPlayer.stop();
                break;
            case R.id.btn_stop_pcm2:
                pcmPlayer2.stop();
                break;
            case R.id.btn_record_start:
                // Records to a new WAV path named from the current time; the file comes back later
                // through onRecordResult.
                awAudioRecorder.startRecord(MConfig.getMixedWavFilePathByNowTime(this));
                break;


            case R.id.btn_stop_record:
                awmp3Recorder.stop();
                awAudioRecorder.stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordResult(File result) {
        // A null result is ignored. The toast and text update go through runOnUiThread because
        // views must be touched on the UI thread.
        if (result != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort("录音文件：" + result.getAbsolutePath());
                    // Putting the recording's path in the first view lets the first play button
                    // play it back.
                    tv_file_path.setText(result.getAbsolutePath());
                }
            });

        }
    }

    @Override
    public List<AudioFrameInfo> shouldMix() {
        // Builds the mix list from what each player is playing at this moment. It returns null,
        // not an empty list, when neither player has a buffer. For example, with only player 2
        // playing and its slider at 30, the list holds one frame with volume 0.3.
        byte[] data1 = null;
        byte[] data2 = null;
        List<AudioFrameInfo> pcmDataList = null;
        if (pcmPlayer != null && pcmPlayer.getPlayingBuffer() != null) {
            data1 = pcmPlayer.getPlayingBuffer();

        }
        if (pcmPlayer2 != null && pcmPlayer2.getPlayingBuffer() != null) {
            data2 = pcmPlayer2.getPlayingBuffer();
        }
        if (data1 != null) {
            //将 音频数据 data1 加入混音列表
            if (pcmDataList == null) {
                pcmDataList = new ArrayList<>();
            }
            // The volume is read from the slider on every call, so moving it during a recording
            // changes the weight of later frames.
            pcmDataList.add(new AudioFrameInfo(data1, seek_volume_1.getProgress() * 1F / 100));
        }
        if (data2 != null) {
            //将 音频数据 data2 加入混音列表
            if (pcmDataList == null) {
                pcmDataList = new ArrayList<>();
            }
            pcmDataList.add(new AudioFrameInfo(data2, seek_volume_2.getProgress() * 1F / 100));
        }

        return pcmDataList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //拿到数据，做相应的处理
        if (resultCode == RESULT_OK) {
            // Only reached on RESULT_OK, so a cancelled picker leaves both paths unchanged.
            switch (requestCode) {
                case REQUEST_OPEN_FILE:

                    // The Uri is turned into a File by UriUtils; the view changes only when that
                    // yields an existing file.
                    Uri uri = data.getData();
                    ViseLog.e("onActivityResult uri: " + uri);
                    if (uri != null) {
                        File file = UriUtils.uri2File(uri);
                        if (file != null && file.exists()) {
                            tv_file_path.setText(file.getAbsolutePath());
                        }
                    }
                    break;
                case REQUEST_OPEN_FILE_2:

                    // Reuses the uri variable declared in the first case, because all cases of a
                    // switch share one scope.
                    uri = data.getData();
                    ViseLog.e("onActivityResult uri: " + uri);
                    if (uri != null) {
                        File file = UriUtils.uri2File(uri);
                        if (file != null && file.exists()) {
                            tv_file_path2.setText(file.getAbsolutePath());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both recorders and both players before the screen is destroyed, so no playback or
        // recording keeps running after it.
        if (awmp3Recorder != null) {
            awmp3Recorder.stop();
        }
        if (awAudioRecorder != null) {
            // The take still ends and is saved, but no longer reports to this closed screen.
            awAudioRecorder.setRecordResultListener(null);
            awAudioRecorder.stop();
        }
        if (pcmPlayer != null) {
            pcmPlayer.stop();
        }
        if (pcmPlayer2 != null) {
            pcmPlayer2.stop();
        }
        super.onDestroy();
    }
}
