/*
 * Provides a test screen that plays two PCM files at adjustable volumes and feeds their live
 * buffers to a recorder for mixing. Each player has a file path in a TextView, a picker button,
 * play and stop buttons, and a volume SeekBar. The recorder calls back through
 * RecordEventListener: shouldMix returns each player's current buffer with its slider volume, and
 * onRecordResult puts the finished file into the first path. All audio objects are built in
 * initData with separate default configs and are stopped in onDestroy.
 */
package com.zenlavex.rocket.ui.activity;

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
import com.zenlavex.audio.AWAudioRecorder;
import com.zenlavex.audio.AWMP3Recorder;
import com.zenlavex.audio.AudioConfigFactory;
import com.zenlavex.audio.AudioFrameInfo;
import com.zenlavex.audio.PCMPlayer;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.MyUtils;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioTestActivity extends AdapterHeightActivity implements AWAudioRecorder.RecordEventListener {
    @BindView(R.id.tv_file_path)
    TextView tv_file_path;
    @BindView(R.id.seek_volume_1)
    SeekBar seek_volume_1;
    AWAudioRecorder awAudioRecorder;
    PCMPlayer pcmPlayer;
    AWMP3Recorder awmp3Recorder;
    /**
     * Request codes tell onActivityResult which path view a picked file goes into: 1 for the first
     * player, 2 for the second.
     */
    public static final int REQUEST_OPEN_FILE = 1;
    public static final int REQUEST_OPEN_FILE_2 = 2;
    @BindView(R.id.tv_file_path2)
    TextView tv_file_path2;
    @BindView(R.id.seek_volume_2)
    SeekBar seek_volume_2;
    PCMPlayer pcmPlayer2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_test;
    }

    @Override
    protected void initView() {
        // The defaults point at files in the external storage root; play checks they exist before
        // using them.
        tv_file_path.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bg2.pcm");
        tv_file_path2.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bg1.pcm");
        seek_volume_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (pcmPlayer != null) {
                    // Slider progress becomes a 0 to 1 gain, e.g. progress 50 gives 0.5f.
                    pcmPlayer.setVolume(progress * 1.0f / 100);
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
                    pcmPlayer2.setVolume(progress * 1.0f / 100);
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
        // Each component gets its own createDefaultConfig result. The recorder registers this
        // activity to receive results and mix requests.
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

    @OnClick({R.id.btn_play_pcm, R.id.btn_stop_pcm, R.id.btn_select_pcm, R.id.btn_play_pcm2, R.id.btn_stop_pcm2, R.id.btn_select_pcm2
            , R.id.btn_stop_record, 2131296402

    })
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick())
            return;
        switch (v.getId()) {

            case R.id.btn_select_pcm:

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted. CATEGORY_OPENABLE limits the picker to content that
                // can be opened as a stream.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_OPEN_FILE);
                break;


            case R.id.btn_play_pcm:
                String filePath = tv_file_path.getText().toString();
                File file = new File(filePath);
                // A missing file shows a short toast and returns without touching the player.
                if (!file.exists()) {
                    ToastUtils.showShort("文件不存在");
                    return;
                }
                // Plays whatever the path view holds: the default, a picked file or the last
                // recording.
                pcmPlayer.play(filePath);
                break;

            case R.id.btn_stop_pcm:
                pcmPlayer.stop();
                break;

            case R.id.btn_select_pcm2:

                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                intent2.setType("*/*");
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent2, REQUEST_OPEN_FILE_2);
                break;
            case R.id.btn_play_pcm2:
                String filePath2 = tv_file_path2.getText().toString();
                File file2 = new File(filePath2);
                if (!file2.exists()) {
                    ToastUtils.showShort("文件不存在");
                    return;
                }
                pcmPlayer2.play(filePath2);
                break;
            case R.id.btn_stop_pcm2:
                pcmPlayer2.stop();
                break;


            case R.id.btn_stop_record:
                awmp3Recorder.stop();
                break;

        }

    }

    @Override
    public void onRecordResult(File file) {
        // A null result is ignored. The UI update is posted with runOnUiThread rather than relying
        // on the calling thread.
        if (file != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort("录音文件：" + file.getAbsolutePath());
                    // Putting the recording into the first path lets the first Play button replay
                    // it.
                    tv_file_path.setText(file.getAbsolutePath());
                }
            });
        }
    }

    @Override
    public List<AudioFrameInfo> shouldMix() {
        byte[] hameBytes = null;
        if (pcmPlayer != null) {
            if (pcmPlayer.getPlayingBuffer() != null) {
                hameBytes = pcmPlayer.getPlayingBuffer();
            }

        }

        byte[] bgBytes = null;
        if (pcmPlayer2 != null) {
            if (pcmPlayer2.getPlayingBuffer() != null) {
                bgBytes = pcmPlayer2.getPlayingBuffer();
            }
        }

        // The list stays null when neither player has a buffer. If only player 2 is playing with
        // slider 2 at 30, it holds one frame with gain 0.3f.
        List<AudioFrameInfo> list = null;
        if (hameBytes != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            // Volume is read from the slider at call time, so slider moves during recording take
            // effect on the next mixed frame.
            list.add(new AudioFrameInfo(hameBytes, seek_volume_1.getProgress() * 1.0f / 100));
        }
        if (bgBytes != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(new AudioFrameInfo(bgBytes, seek_volume_2.getProgress() * 1.0f / 100));
        }
        return list;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return a result other than RESULT_OK and leave the paths unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_OPEN_FILE) {
                Uri uri = data.getData();
                ViseLog.e("onActivityResult uri: " + uri);
                if (uri != null) {
                    // uri2File can give null for a URI it cannot map to a file. The path view only
                    // changes when a real existing file comes back.
                    File file = UriUtils.uri2File(uri);
                    if (file != null && file.exists()) {
                        tv_file_path.setText(file.getAbsolutePath());
                    }
                }

            } else if (requestCode == REQUEST_OPEN_FILE_2) {
                Uri uri = data.getData();
                ViseLog.e("onActivityResult uri: " + uri);
                if (uri != null) {
                    File file = UriUtils.uri2File(uri);
                    if (file != null && file.exists()) {
                        tv_file_path2.setText(file.getAbsolutePath());
                    }
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Both players and the MP3 recorder are stopped before super.onDestroy so no playback or
        // recording outlives the screen.
        if (pcmPlayer != null) {
            pcmPlayer.stop();
        }
        if (pcmPlayer2 != null) {
            pcmPlayer2.stop();
        }
        if (awmp3Recorder != null) {
            awmp3Recorder.stop();
        }
        super.onDestroy();
    }
}
