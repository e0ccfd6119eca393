/*
 * Runs a voice-recording screen where the user records over an optional background track, pauses,
 * previews the take, attaches lyrics, and either finishes or saves a draft. An integer state
 * (initial, recording, paused) is advanced by buttonAction. Each step refreshes the buttons
 * through updateRecordState and then starts, pauses or resumes the recorder and the background
 * player. The recorder is built only once microphone and storage permissions are granted, which is
 * checked on every resume; a draft passed in the intent is loaded into it and the screen then
 * lands in the paused state. What becomes of the final file is decided by saveState when the
 * recorder reports its result: deleted, saved as a draft, or saved and handed on to
 * SaveMusicActivity.
 */
package com.calrevan.app.ui.activity.anfu_music;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.BgmInfo;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.bean.LrcItem;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.AudioDraftInfoDB;
import com.calrevan.app.database.BgmInfoDB;
import com.calrevan.app.database.LrcInfoDB;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.adapter.LrcItemAdapter;
import com.calrevan.app.ui.dialog.MessageDialog;
import com.calrevan.app.ui.dialog.SeletBgmDialog;
import com.calrevan.app.utils.HeadsetStateMonitor;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.LrcDecode;
import com.calrevan.app.widget.RecordView;
import com.calrevan.app.widget.SmoothScrollLayoutManager;
import com.calrevan.audio.AWAudioRecorder;
import com.calrevan.audio.AudioConfigFactory;
import com.calrevan.audio.AudioFrameInfo;
import com.calrevan.audio.MyPCMPlayer;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.base.BaseActivity;
import com.calrevan.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Also receives taps on the lyric list, which it uses to preview single timed lines from the
 * cached lyric track.
 */
public class CreateMusicActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.btn_record) Button btn_record;
    @BindView(R.id.seekbar_bgm_volume) SeekBar seekbar_bgm_volume;
    @BindView(R.id.tv_status) TextView tv_status;
    @BindView(R.id.layout_record) View layout_record;
    @BindView(R.id.layout_lrc) View layout_lrc;
    @BindView(R.id.btn_complete) TextView btn_complete;
    @BindView(R.id.btn_save_draft) TextView btn_save_draft;
    @BindView(R.id.btn_change_bgm) TextView btn_change_bgm;
    @BindView(R.id.btn_select_bgm) TextView btn_select_bgm;
    @BindView(R.id.tv_record_duration) TextView tv_record_duration;
    @BindView(R.id.tv_lrc_tip) TextView tv_lrc_tip;
    @BindView(R.id.layout_add_lrc) View layout_add_lrc;
    @BindView(R.id.tv_lrc_content) TextView tv_lrc_content;
    @BindView(R.id.recyclerView) RecyclerView recyclerView; //歌词item
    @BindView(R.id.btn_preview) ImageView btn_preview;
    @BindView(R.id.btn_edit_lrc) View btn_edit_lrc;

    @BindView(R.id.recordview) RecordView recordview;
    AWAudioRecorder audioRecorder;
    /**
     * The three recording states; state holds one of them, and updateRecordState and updateBgmUI
     * switch on it.
     */
    private final int State_Initial = 0;//录音前
    private final int State_Recording = 1; //录音中
    private final int State_Paused = 2; //暂停
    BgmInfo selectedBgmInfo; //选中的背景音乐
    /**
     * Number of 30dp lyric rows that fit in the list, measured once after the first layout.
     */
    int visiableItemCount;

    LrcItemAdapter lrcItemAdapter;
    /**
     * When true, the next resumeRecording restarts the background track from its start time
     * instead of resuming it.
     */
    boolean bgmChanged;
    /**
     * Wall-clock time at which the current recording segment began; reset by startRecording and
     * resumeRecording.
     */
    long startTime;
    /**
     * Length in milliseconds of each recorded segment, appended by pauseRecording and cleared when
     * a new recording starts.
     */
    List<Long> recordDurations = new ArrayList<>();
    boolean previewPlaying = false; //预览播放中
    private String recordWavFilePath;
    String lrcContent; //文章歌词内容
    LrcInfo lrcInfo; //逐句歌词信息
    int state = State_Initial;
    HeadsetStateMonitor headsetStateMonitor; //耳机状态监听
    MyPCMPlayer pcmPlayer;
    AudioDraftInfo audioDraftInfo; //之前的草稿箱信息

    /**
     * Heights in dp for the record area, converted to pixels with the display density in
     * updateBgmUI.
     */
    int NoBGMHeight = 300;//没有音乐约束
    int BGMHeight = 340; //有音乐约束

    Handler handler = new Handler(Looper.getMainLooper()); //预览一个播放的歌词

    /**
     * Read in onRecordResult: 0 deletes the file, 1 saves it as a draft, 2 saves a draft and opens
     * SaveMusicActivity. It must be set before audioRecorder.stop() so the result takes the
     * intended branch.
     */
    int saveState = 0; //是否保存草稿，文件保存为草稿
    /**
     * Records written by the latest saveDraft call; they are deleted before the next save so
     * repeated saves in one session leave a single draft.
     */
    private AudioDraftInfo lastAudioDraftInfo;
    private BgmInfo lastBgmInfo;
    private LrcInfo lastLrcInfo;
    /**
     * Position on the lyric player at which the current line preview ends; set by previewLrc.
     */
    int endPosition = 0;
    int lrcPosition;

    /**
     * Polls the lyric player every 50 ms. Once it reaches endPosition it calls previewLrc again
     * for the selected line, so the line loops. Example: a line at 12000 with the next at 15500
     * plays 12000 to 15500, then seeks back to 12000.
     */
    private Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (MyApp.getInstance().getLrcCachePlayer().getCurrentPosition() >= endPosition) {
                previewLrc(lrcItemAdapter.getSelectedPosition());
            } else {
                handler.postDelayed(rangeRunnable, 50);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_music;
    }

    /**
     * Stops both shared players, the recorder and the PCM player, then drops every pending handler
     * task so rangeRunnable cannot keep driving the lyric player after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApp.getInstance().getLrcCachePlayer() != null)
            MyApp.getInstance().getLrcCachePlayer().stop();
        if (MyApp.getInstance().getBgmPlayer() != null)
            MyApp.getInstance().getBgmPlayer().stop();

        if (audioRecorder != null)
            audioRecorder.stop();

        if (pcmPlayer != null) {
            pcmPlayer.stop();
            pcmPlayer = null;
        }

        if (headsetStateMonitor != null)
            headsetStateMonitor.release();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The permission check runs on every resume, so a recorder is created when the user comes back
     * from granting permissions in system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkPermission(); //跳到授权界面时会暂停录音
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Recording is not kept running in the background: leaving the screen turns it into a
        // pause, with the same state, UI and recorder steps as the record button.
        if (state == State_Recording) {
            state = State_Paused;
            updateRecordState(state);
            pauseRecording();
        }
    }

    @Override
    public boolean needPlayFloating() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With nothing recorded yet the screen closes directly; otherwise any active recording is
        // paused first and the user must confirm leaving.
        if (state == State_Initial) {
            super.onBackPressed();
            return;
        }
        if (state == State_Recording) {
            state = State_Paused;
            updateRecordState(state);
            pauseRecording();
        }
        showFinishDialog();
    }

    /**
     * Non-cancelable dialog that does not dismiss by itself; each button dismisses it explicitly.
     * Cancel leaves the recording paused.
     */
    private void showFinishDialog() {
        new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage(R.string.record_exit_tip)
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();

                        // Setting 0 before stopping makes the recorder's result handler delete the
                        // file instead of keeping it as a draft.
                        saveState = 0;
                        if (audioRecorder != null)
                            audioRecorder.stop();

                        finish();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        // The draft button stays hidden until updateRecordState shows it in the paused state.
        btn_save_draft.setVisibility(View.INVISIBLE);

        AlphaHelper.setPressAlpha(findViewById(R.id.layout_add_lrc));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_edit_lrc));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_select_bgm));

        AlphaHelper.setPressAlpha(findViewById(R.id.btn_complete));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_preview));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_change_bgm));
        AlphaHelper.setPressAlpha(btn_save_draft);

        tv_lrc_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        layout_lrc.setVisibility(View.INVISIBLE);
        layout_add_lrc.setVisibility(View.VISIBLE);
        btn_edit_lrc.setVisibility(View.INVISIBLE);

        //初始化歌词条目
        lrcItemAdapter = new LrcItemAdapter(null);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this));
        lrcItemAdapter.bindToRecyclerView(recyclerView);
        lrcItemAdapter.setOnItemClickListener(this);

        //测试一页能显示多少个item
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int itemHeight = AutoSizeUtils.dp2px(getActivity(), 30);
                visiableItemCount = recyclerView.getHeight() / itemHeight;
                ViseLog.e("visiableItemCount:" + visiableItemCount + " " + recyclerView.getHeight());
            }
        });

        // Slider moves change the background volume only while a headset is connected. Progress is
        // scaled to 0..1, e.g. 40 of 100 gives 0.4. Without a headset the volume stays at the 0
        // set by the monitor or the start and resume paths.
        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (headsetStateMonitor.hasHeadset()) {
                    float progress1 = progress * 1.0f / seekBar.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(progress1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sets the buttons and record-area height for the initial state before any draft or lyrics
        // are loaded.
        updateRecordState(state);
        updateBgmUI();
    }

    @Override
    protected void initData() {

        //录音时暂停播放
        if (MyApp.getInstance().mainService != null) {
            PlayManager playManager = MyApp.getInstance().mainService.playManager;
            if (playManager != null && playManager.playStateInfo != null) {
                int playtype = playManager.playStateInfo.playtype;
                int playstatus = playManager.playStateInfo.playstatus;
                if (playtype == 1 && (playstatus == PlayManager.PlayStatus_Start || playstatus == PlayManager.PlayStatus_Resume)) {
                    playManager.changePlayingStatus(PlayManager.PlayStatus_Pause);
                }
            }
        }

        //耳机状态监测
        headsetStateMonitor = new HeadsetStateMonitor(this);
        // Plugging a headset in restores the slider volume on the background player; unplugging
        // mutes it to 0.
        headsetStateMonitor.setHeadsetStateChangedListener(new HeadsetStateMonitor.HeadsetStateChangedListener() {
            @Override
            public void stateChanged(boolean hasHeadset) {
                ViseLog.e("---stateChanged : " + hasHeadset);
                if (hasHeadset) {
                    float progress = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(progress);
                } else {
                    MyApp.getInstance().getBgmPlayer().setVolume(0f);
                }
            }
        });
        headsetStateMonitor.startMonitor();

        //初始化播放器
        pcmPlayer = new MyPCMPlayer(AudioConfigFactory.createDefaultConfig());
        float progress = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
        MyApp.getInstance().getBgmPlayer().setVolume(progress);
        pcmPlayer.setPlayListener(new MyPCMPlayer.PlayListener() {
            @Override
            public void onPlayProgress(final float progress) {
                ViseLog.e("----  onPlayProgress:" + progress);
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordview.setPreviewProgress(progress);
                    }
                });
            }

            @Override
            public void onPlayComplete() {
                // When a preview ends, the play icon, the previewPlaying flag, the enabled record
                // button and timeline scrolling are restored, mirroring the manual pause branch in
                // onClick.
                if (isFinishing())
                    return;

                recordview.setCanScroll(true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_preview.setImageResource(R.drawable.icon_play_white);
                        previewPlaying = false;

                        btn_record.setEnabled(true);
                        btn_record.setAlpha(1f);
                    }
                });
            }
        });

        //预览播放滚动录音时间轴回调
        recordview.setOnScrollPositionProgressListener(new RecordView.onScrollPositionProgressListener() {
            @Override
            public void onScrolling(float progress) {
                ViseLog.e("----progress: " + progress);
            }

            @Override
            public void onScrollTo(float progress) {
            }
        });
    }

    //初始化录音器
    private void initAudioRecorder() {
        // Builds a fresh recorder with the default audio config and wires its volume, result and
        // load callbacks, then loads any draft passed in the intent.
        audioRecorder = null;
        audioRecorder = new AWAudioRecorder();
        audioRecorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());
        audioRecorder.setRecordVolumeListener(new AWAudioRecorder.RecordVolumeListener() {
            @Override
            public void onRefreshVolume(final float progress, final float currentSecondTime) {
                // Each volume sample adds a bar to the waveform and updates the elapsed-time
                // label, converting seconds to milliseconds for formatDuration.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;

                        recordview.addVolumeInfo(progress, currentSecondTime);

                        String formatDuration = formatDuration((int) (currentSecondTime * 1000));
                        tv_record_duration.setText(formatDuration);

                        if (audioRecorder.isPaused())
                            recordview.resetOldIndex();
                    }
                });
            }
        });
        audioRecorder.setRecordResultListener(new AWAudioRecorder.RecordEventListener() {
            @Override
            public void onRecordResult(File file) {
                ViseLog.e("录音结束：" + file.getAbsolutePath() + " recordWavFilePath:" + recordWavFilePath);

                //防止草稿保存两个
                if (audioDraftInfo != null) {
                    // The draft this screen was opened with is removed on every result, including
                    // a discard; when saving, saveDraft writes a new record below.
                    deleteDraftInfo(audioDraftInfo);
                }

                // saveState 1 and 2 both persist the file as a draft; only 2 also moves on to
                // SaveMusicActivity, passing the background track if any, the WAV path and the
                // recorder's audio config.
                if (saveState == 0) {
                    FileUtils.delete(file);
                } else if (saveState == 1) {
                    saveDraft(file.getAbsolutePath());
                } else if (saveState == 2) {
                    saveDraft(file.getAbsolutePath());
                    Intent i = new Intent(getActivity(), SaveMusicActivity.class);
                    if (selectedBgmInfo != null)
                        i.putExtra("BgmInfo", selectedBgmInfo);
                    i.putExtra("RecordWavFilePath", recordWavFilePath);
                    i.putExtra("AudioConfig", audioRecorder.getAudioConfig());

                    startActivityFinish(i);
                }
            }

            //录音中动态混音
            @Override public List<AudioFrameInfo> shouldMix() {
                // Returning null hands the recorder no frames to mix while recording.
                return null;
            }
        });
        audioRecorder.setRecordLoadListener(new AWAudioRecorder.RecordLoadListener() {
            // One second after a draft finishes loading, the complete button is shown and the
            // screen enters the paused state. saveState becomes 1 so a later stop, such as the one
            // in onDestroy, saves the draft again rather than deleting it.
            @Override public void onLoadComplete() {
                postDelayed(new Runnable() {
                    @Override public void run() {
                        showComplete();
                        state = State_Paused;
                        updateRecordState(state);
                        saveState = 1;
                    }
                }, 1000);
            }
        });

        // A draft is only restored if its audio file still exists on disk; the background track
        // and timed lyrics are looked up by stored id.
        audioDraftInfo = (AudioDraftInfo) getIntent().getSerializableExtra("AudioDraftInfo");
        if (audioDraftInfo != null && audioDraftInfo.audioFilePath != null) {
            File file = new File(audioDraftInfo.audioFilePath);
            if (file.exists()) {
                showLoading("加载草稿中");
                if (audioDraftInfo.bgmId != null) {
                    BgmInfoDB bgmInfoDB = new BgmInfoDB();
                    selectedBgmInfo = bgmInfoDB.findByBgmId(audioDraftInfo.bgmId);
                }
                if (selectedBgmInfo != null) {
                    // Marking the track as changed makes the first resume start it with startPlay
                    // from its start time, because it was never started on this screen.
                    bgmChanged = true;

                    updateBgmUI();
                }
                if (audioDraftInfo.lrcStr != null) {
                    lrcContent = audioDraftInfo.lrcStr;
                }
                if (audioDraftInfo.lrcId != null) {
                    LrcInfoDB lrcInfoDB = new LrcInfoDB();
                    lrcInfo = lrcInfoDB.findByLrcId(audioDraftInfo.lrcId);
                }

                updateLrcInfo();

                // Each load gets a new time-based WAV path; loadRecord reads the draft audio into
                // it, and onLoadComplete fires when done.
                recordWavFilePath = MConfig.getRecordWavFilePathByNowTime(this);
                audioRecorder.loadRecord(audioDraftInfo.audioFilePath, recordWavFilePath);
            }
        }
    }

    /**
     * Removes one draft record from the database; a null draft is ignored.
     */
    private void deleteDraftInfo(AudioDraftInfo audioDraftInfo) {
        if (audioDraftInfo != null) {
            AudioDraftInfoDB infoDB = new AudioDraftInfoDB();
            infoDB.delete(audioDraftInfo);
        }
    }

    /**
     * Deletes the background, lyric and draft records written by the previous call, then inserts a
     * new draft of type 0 that points at the given file and refers to the current background track
     * and timed lyrics by id. Plain lyric text is stored inline in lrcStr.
     */
    private void saveDraft(String filePath) {
        if (lastBgmInfo != null) {
            BgmInfoDB bgmInfoDB = new BgmInfoDB();
            bgmInfoDB.delete(lastBgmInfo);
        }
        if (lastLrcInfo != null) {
            LrcInfoDB lrcInfoDB = new LrcInfoDB();
            lrcInfoDB.delete(lastLrcInfo);
        }
        if (lastAudioDraftInfo != null) {
            AudioDraftInfoDB infoDB = new AudioDraftInfoDB();
            infoDB.delete(lastAudioDraftInfo);
        }

        AudioDraftInfo draftInfo = new AudioDraftInfo();
        draftInfo.type = 0;
        draftInfo.audioFilePath = filePath;
        if (selectedBgmInfo != null) {
            BgmInfoDB bgmInfoDB = new BgmInfoDB();
            bgmInfoDB.insertOrUpdate(selectedBgmInfo);
            draftInfo.bgmId = selectedBgmInfo.id;

            lastBgmInfo = selectedBgmInfo;
        }
        if (lrcContent != null) {
            draftInfo.lrcStr = lrcContent;
        }
        if (lrcInfo != null) {
            LrcInfoDB lrcInfoDB = new LrcInfoDB();
            lrcInfoDB.insertOrUpdate(lrcInfo);
            draftInfo.lrcId = lrcInfo.id;

            lastLrcInfo = lrcInfo;
        }

        AudioDraftInfoDB infoDB = new AudioDraftInfoDB();
        infoDB.insertOrUpdate(draftInfo);

        lastAudioDraftInfo = draftInfo;
    }

    private void checkPermission() {
        // Both permissions are needed. If either is missing, both are requested together. A grant
        // builds the recorder; a permanent denial sends the user to the app settings page; a plain
        // denial shows a toast and asks again.
        boolean microGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE));
        boolean storageGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.STORAGE));
        if (!microGranted || !storageGranted) {
            PermissionUtils.permission(PermissionConstants.MICROPHONE, PermissionConstants.STORAGE)
                    .callback(new PermissionUtils.FullCallback() {
                        @Override public void onGranted(List<String> permissionsGranted) {
                            LogUtils.e(" onGranted MICROPHONE");

                            if (audioRecorder == null) {
                                initAudioRecorder();
                            }
                        }

                        @Override public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // 点击了 以后都不在提示了，就直接跳到系统权限界面
                            if (!permissionsDeniedForever.isEmpty()) { //引导去授权
                                LogUtils.e("MICROPHONE被永久禁止");
                                MyToastUtils.showErrorToast("需要开启麦克风和存储权限才能正常录音哦");
                                PermissionUtils.launchAppDetailsSettings();
                            } else {
                                MyToastUtils.showErrorToast("需要开启权限才能正常录音哦");
                                checkPermission();
                            }
                        }
                    })
                    .request();
        }

        // The null check keeps the recorder from being rebuilt on every resume once it exists.
        if (microGranted && storageGranted && audioRecorder == null) {
            initAudioRecorder();
        }
    }

    /**
     * Updates only the status text and buttons for the given state; callers assign state first and
     * drive the recorder separately. Values outside the three states change nothing.
     */
    final void updateRecordState(int state) {
        switch (state) {
            case State_Initial:
                tv_status.setText("");
                btn_record.setBackgroundResource(R.drawable.selector_btn_start_record);

                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                btn_save_draft.setVisibility(View.INVISIBLE);
                break;
            case State_Recording:
                tv_status.setText(R.string.common_recording);
                btn_record.setBackgroundResource(R.drawable.selector_btn_pause_record);

                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                btn_save_draft.setVisibility(View.INVISIBLE);
                break;
            case State_Paused:
                tv_status.setText(R.string.common_pause_record);
                btn_record.setBackgroundResource(R.drawable.selector_btn_resume_record);
                btn_preview.setVisibility(View.VISIBLE);
                btn_preview.setImageResource(R.drawable.icon_play_white);

                btn_complete.setVisibility(View.VISIBLE);
                btn_save_draft.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    @OnClick({R.id.btn_record, R.id.btn_complete, R.id.btn_save_draft, R.id.btn_preview, R.id.btn_select_bgm, R.id.btn_change_bgm, R.id.layout_add_lrc, R.id.btn_edit_lrc})
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any branch runs.
        if (MyUtils.isFastClick())
            return;

        switch (view.getId()) {
            case R.id.btn_record:
                buttonAction();
                break;
            case R.id.btn_complete:
                recordingComplete();
                break;
            case R.id.btn_save_draft:
                // Mode 1 makes the result of stop() save a draft; the screen then closes.
                saveState = 1;
                audioRecorder.stop();
                finish();
                break;
            case R.id.btn_preview:
                // Toggles preview playback. While it plays, recording and timeline scrolling are
                // disabled. From a paused player it seeks to the timeline position, otherwise it
                // starts playing the recording file from there. A position of exactly 1.0, the end
                // of the timeline, restarts from 0.
                if (previewPlaying) {
                    btn_record.setEnabled(true);
                    btn_record.setAlpha(1f);
                    btn_preview.setImageResource(R.drawable.icon_play_white);
                    pcmPlayer.pause();

                    recordview.setCanScroll(true);
                } else {
                    btn_record.setEnabled(false);
                    btn_record.setAlpha(0.5f);
                    btn_preview.setImageResource(R.drawable.icon_pause_white);

                    ViseLog.e(" --PlayState:" + pcmPlayer.getPlayState());
                    if (pcmPlayer.getPlayState() == MyPCMPlayer.PlayState.State_Pause) { //继续播放
                        float start = recordview.getScorllProgress();
                        if (start == 1.0f)
                            start = 0.0f;
                        pcmPlayer.seekTo(start);
                    } else { //重新播放
                        float start = recordview.getScorllProgress();
                        if (start == 1.0f)
                            start = 0.0f;
                        pcmPlayer.play(audioRecorder.getRecordingFile(), start, false);
                    }

                    recordview.setCanScroll(false);
                }

                previewPlaying = !previewPlaying;
                break;
            case R.id.layout_add_lrc:
                // Both lyric buttons open the same picker; editing also passes the current text
                // and timed lyrics. Results are applied by handleResult.
                Intent i1 = new Intent(this, SelectLrcActivity.class);
                startActivityForResult(i1, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.btn_edit_lrc:
                Intent i2 = new Intent(this, SelectLrcActivity.class);
                if (lrcContent != null)
                    i2.putExtra("LrcContent", lrcContent);
                if (lrcInfo != null)
                    i2.putExtra("LrcInfo", lrcInfo);

                startActivityForResult(i2, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.btn_change_bgm:
            // Changing and selecting a background track share one dialog.
            case R.id.btn_select_bgm:
                showSelectBGM();
                break;
        }
    }

    private void showSelectBGM() {
        // Set only if the pick differs by id or start time; a change not yet used is kept.
        // startRecording() and resumeRecording() clear it again once it has been used.
        float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();

        new SeletBgmDialog.Builder(getActivity())
                .setCancelable(false)
                .setVolume(volume)
                .setSelectedBgmInfo(selectedBgmInfo)
                .setListener(new SeletBgmDialog.OnListener() {
                    @Override
                    public void onSelect(BgmInfo bgmInfo) {
                        ViseLog.e(selectedBgmInfo);
                        ViseLog.e(bgmInfo);

                        if (!isSameBgm(bgmInfo, selectedBgmInfo))
                            bgmChanged = true;

                        ViseLog.e("bgmChanged:" + bgmChanged);
                        selectedBgmInfo = bgmInfo;
                        updateBgmUI();
                    }
                })
                .create().show();
    }

    /**
     * The record area is 300dp high without a background track and 340dp with one, e.g. 340 at
     * density 3 gives 1020 px. The track buttons are hidden only while recording.
     */
    private void updateBgmUI() {
        if (selectedBgmInfo == null) {
            findViewById(R.id.layout_no_bgm).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_bgm).setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            layoutParams.height = (int) (NoBGMHeight * getResources().getDisplayMetrics().density);
            layout_record.setLayoutParams(layoutParams);
        } else {
            findViewById(R.id.layout_no_bgm).setVisibility(View.GONE);
            findViewById(R.id.layout_bgm).setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            layoutParams.height = (int) (BGMHeight * getResources().getDisplayMetrics().density);
            layout_record.setLayoutParams(layoutParams);
        }

        if (state == State_Initial) {
            btn_change_bgm.setVisibility(View.VISIBLE);
            btn_select_bgm.setVisibility(View.VISIBLE);
        } else if (state == State_Recording) {
            btn_change_bgm.setVisibility(View.INVISIBLE);
            btn_select_bgm.setVisibility(View.INVISIBLE);
        } else if (state == State_Paused) {
            btn_change_bgm.setVisibility(View.VISIBLE);
            btn_select_bgm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK applies a result. Both lyric fields are cleared before reading the extras, so
     * a kind missing from the result does not keep its old value.
     */
    private void handleResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            lrcInfo = null;
            lrcContent = null;

            lrcInfo = (LrcInfo) data.getSerializableExtra("LrcInfo");
            lrcContent = data.getStringExtra("LrcContent");

            updateLrcInfo();
        }
    }

    /**
     * Timed lyrics fill the list, show the tip and start caching their track for line previews.
     * Plain text fills the scrolling text view. When both are present the text block runs last, so
     * the text view is what stays visible.
     */
    private void updateLrcInfo() {
        tv_lrc_tip.setVisibility(View.INVISIBLE);

        if (lrcInfo != null) {
            lrcItemAdapter.setSelectedPosition(-1, false);
            tv_lrc_content.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            layout_lrc.setVisibility(View.VISIBLE);
            layout_add_lrc.setVisibility(View.INVISIBLE);

            //歌词展示
            List<LrcItem> list = LrcDecode.decode(lrcInfo);
            lrcItemAdapter.setNewData(list);

            btn_edit_lrc.setVisibility(View.VISIBLE);
            tv_lrc_tip.setVisibility(View.VISIBLE);

            cacheMusic(lrcInfo.music_url);
        }

        if (lrcContent != null) {
            tv_lrc_content.setVisibility(View.VISIBLE);
            tv_lrc_content.setText(lrcContent);
            recyclerView.setVisibility(View.GONE);
            layout_lrc.setVisibility(View.VISIBLE);
            layout_add_lrc.setVisibility(View.INVISIBLE);

            btn_edit_lrc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        // Only lines with a time tag respond. Tapping the selected line toggles its playback;
        // tapping a different line selects and plays it. The adapter's playing flag then decides
        // between previewing and stopping.
        if (state == State_Recording)
            return; //录音中不允许点击歌词选择

        final LrcItem item = lrcItemAdapter.getItem(position);
        if (item.isHaveTimeFlag()) {
            ViseLog.e(" 点击 歌词：" + item.getContent());
            if (position == lrcItemAdapter.getSelectedPosition()) {
                lrcItemAdapter.setSelectedPosition(position, !lrcItemAdapter.isPlaying());
            } else {
                lrcItemAdapter.setSelectedPosition(position, true);
            }

            if (lrcItemAdapter.isPlaying())
                previewLrc(position);
            else
                stopPreviewLrc();
        }
    }

    /**
     * Seeks the lyric player to the line's time at full volume and plays until the next line's
     * time, or to the track's duration for the last line. Example: lines at 0, 4000 and 9000 in a
     * 15000 track; tapping the third plays 9000 to 15000. Removing the runnable before posting
     * keeps a single poll loop.
     */
    private void previewLrc(final int position) {
        int timePosition = lrcItemAdapter.getItem(position).getTimePosition();
        MyApp.getInstance().getLrcCachePlayer().setVolume(1.0f);
        MyApp.getInstance().getLrcCachePlayer().seekToPlaying(timePosition);

        if (position < lrcItemAdapter.getData().size() - 1) {
            endPosition = lrcItemAdapter.getData().get(position + 1).getTimePosition();
        } else {
            endPosition = MyApp.getInstance().getLrcCachePlayer().getDuration();
        }
        handler.removeCallbacks(rangeRunnable);
        handler.post(rangeRunnable);
    }

    /**
     * Pausing the player and removing the poller together stops the line loop; either alone would
     * leave it running or restarting.
     */
    private void stopPreviewLrc() {
        MyApp.getInstance().getLrcCachePlayer().pause();
        handler.removeCallbacks(rangeRunnable);
    }

    /**
     * The record button cycles initial to recording, recording to paused, and paused back to
     * recording. There is no path back to initial.
     */
    private void buttonAction() {
        switch (state) {
            case State_Initial:
                state = State_Recording;
                updateRecordState(state);
                startRecording();
                break;
            case State_Recording:
                state = State_Paused;
                updateRecordState(state);
                pauseRecording();
                break;
            case State_Paused:
                state = State_Recording;
                updateRecordState(state);
                resumeRecording();
                break;
        }
    }

    /**
     * Creates the recorder if it is still missing, ends any lyric preview and records into a new
     * time-based WAV path. The background track starts here from its start time, so bgmChanged is
     * cleared; it is muted when no headset is connected.
     */
    private void startRecording() {
        if (audioRecorder == null) {
            initAudioRecorder(); //需要重新初始化
        }

        stopPreviewLrc();
        lrcItemAdapter.setSelectedPosition(-1, false);
        bgmChanged = false;

        recordWavFilePath = MConfig.getRecordWavFilePathByNowTime(this);
        audioRecorder.startRecord(recordWavFilePath);

        updateBgmUI();

        tv_lrc_tip.setVisibility(View.INVISIBLE);

        recordDurations.clear();
        startTime = System.currentTimeMillis();

        LrcInfo lrcInfo;
        lrcInfo = this.lrcInfo;

        if (selectedBgmInfo != null) {
            boolean hasHeadset = headsetStateMonitor.hasHeadset();
            float progress = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            if (!hasHeadset)
                progress = 0.0f;
            MyApp.getInstance().getBgmPlayer().setVolume(progress);

            MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
            MyApp.getInstance().getBgmPlayer().seekToPlaying(selectedBgmInfo.bgmStartTime);
        }
    }

    /**
     * Pauses the recorder and both shared players, shows the lyric tip when timed lyrics exist,
     * and logs the segment length. Example: a segment that began 5200 ms earlier appends 5200.
     */
    private void pauseRecording() {
        audioRecorder.pause();

        updateBgmUI();

        MyApp.getInstance().getBgmPlayer().pause();
        MyApp.getInstance().getLrcCachePlayer().pause();

        if (lrcInfo != null)
            tv_lrc_tip.setVisibility(View.VISIBLE);

        btn_complete.setVisibility(View.VISIBLE);

        recordDurations.add(System.currentTimeMillis() - startTime);
    }

    /**
     * Resumes recording and the background track, restarting the track only when a different track
     * or start time was picked while paused. The volume is again 0 without a headset. startTime is
     * reset so the next pause measures only this segment.
     */
    private void resumeRecording() {
        audioRecorder.resume();

        updateBgmUI();

        stopPreviewLrc();
        lrcItemAdapter.setSelectedPosition(-1, false);

        if (selectedBgmInfo != null) {
            float progress = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            if (!headsetStateMonitor.hasHeadset())
                progress = 0; //没有耳机，设置背景音乐音量为0
            MyApp.getInstance().getBgmPlayer().setVolume(progress);

            if (bgmChanged) {
                ViseLog.e("音乐已改变，重新播放");
                MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
                MyApp.getInstance().getBgmPlayer().seekToPlaying(selectedBgmInfo.bgmStartTime);
            } else {
                ViseLog.e("未变，继续播放");
                MyApp.getInstance().getBgmPlayer().resume();
            }
        }

        bgmChanged = false;
        tv_lrc_tip.setVisibility(View.INVISIBLE);

        startTime = System.currentTimeMillis();
    }

    /**
     * Mode 2 is set before stop() so the result handler saves the take and opens
     * SaveMusicActivity; the players are stopped with it.
     */
    private void recordingComplete() {
        saveState = 2;

        audioRecorder.stop();
        MyApp.getInstance().getBgmPlayer().stop();
        MyApp.getInstance().getLrcCachePlayer().stop();
    }

    /**
     * The cache lookup is only logged; startCache is called either way.
     */
    private void cacheMusic(String url) {
        //当前Url是否已缓存
        boolean isCached = MediaPlayerCacheUtils.getInstance().isCached(url);
        ViseLog.e("isCached:" + isCached);

        MyApp.getInstance().getLrcCachePlayer().startCache(url);
    }

    /**
     * Formats milliseconds as minutes:seconds:hundredths, keeping the first two digits of the
     * zero-padded milliseconds. Example: 65432 gives 65 s and 432 ms, so "01:05:43"; 5 ms pads to
     * "005" and shows "00". Minutes above 99 print with more digits.
     */
    final String formatDuration(int durationMills) {
        int totalSeconds = durationMills / 1000;
        int mills = durationMills % 1000;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;

        String temp = String.format("%03d", mills);
        if (temp.length() > 2)
            temp = temp.substring(0, 2);

        return String.format("%02d:%02d:%s", minute, second, temp);
    }

    private boolean isSameBgm(BgmInfo bgmInfo1, BgmInfo bgmInfo2) {
        // Two nulls count as the same and exactly one null as different. Otherwise both the id and
        // bgmStartTime must match, so the same track with a new start point counts as a change.
        if (bgmInfo1 == null && bgmInfo2 == null)
            return true;

        if (bgmInfo1 == null && bgmInfo2 != null)
            return false;

        if (bgmInfo2 == null && bgmInfo1 != null)
            return false;

        return bgmInfo1.id.equals(bgmInfo2.id) && bgmInfo1.bgmStartTime == bgmInfo2.bgmStartTime;
    }

}
