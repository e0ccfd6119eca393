/*
 * Runs a screen for recording a spoken story over optional background music and an optional script
 * or timed lyric track, with pause, resume, preview, draft saving and hand-off to a save screen. A
 * three-value state (initial, recording, paused) drives the record button and toolbar, and each
 * transition also drives the recorder, the app-wide BGM player and the lyric backing player
 * together. The saveState flag is set before the recorder is stopped, and the recorder's result
 * callback reads it to decide whether the WAV file is deleted, stored as a draft, or stored and
 * passed on. Drafts passed in through the intent are reloaded into the recorder and reopen in the
 * paused state.
 */
package com.calrevan.app.ui.activity.story;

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
import com.calrevan.base.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class CreateStoryActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.layout_add_lrc)
    View layout_add_lrc;

    @BindView(R.id.tv_lrc_tip)
    TextView tv_lrc_tip;

    @BindView(R.id.recordview)
    RecordView recordview;

    @BindView(R.id.tv_lrc_content)
    TextView tv_lrc_content;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.layout_lrc)
    View layout_lrc;

    LrcItemAdapter lrcItemAdapter;
    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;

    /**
     * Values match the case labels in updateRecordState, so State_Initial is 0, State_Recording is
     * 1 and State_Paused is 2; the method switches on the literals.
     */
    private final int State_Initial = 0;
    private final int State_Recording = 1;
    private final int State_Paused = 2;
    /**
     * A new time-based path is created each time a recording starts or a draft is loaded. It is
     * also passed to SaveStoryActivity on completion.
     */
    private String recordWavFilePath;
    AWAudioRecorder audioRecorder;
    @BindView(R.id.btn_record)
    Button btn_record;

    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.btn_save_draft)
    TextView btn_save_draft;

    @BindView(R.id.btn_complete)
    TextView btn_complete;

    @BindView(R.id.btn_preview)
    ImageView btn_preview;


    @BindView(R.id.tv_record_duration)
    TextView tv_record_duration;

    @BindView(R.id.btn_edit_lrc)
    View btn_edit_lrc;

    @BindView(R.id.btn_select_bgm)
    TextView btn_select_bgm;

    @BindView(R.id.btn_change_bgm)
    TextView btn_change_bgm;

    @BindView(R.id.layout_record)
    View layout_record;

    /**
     * Plays back the recording for preview. It is created in initData and released in onDestroy.
     */
    MyPCMPlayer pcmPlayer;
    boolean previewPlaying = false;
    BgmInfo selectedBgmInfo;
    int state = State_Initial;

    /**
     * Heights of layout_record in dp, one without BGM and one with it; updateBgmUI multiplies them
     * by screen density.
     */
    int NoBGMHeight = 300;
    int BGMHeight = 340;

    String lrcContent;
    LrcInfo lrcInfo;
    HeadsetStateMonitor headsetStateMonitor;

    /**
     * Wall-clock start of the current recording segment. recordDurations holds the length of each
     * finished segment in milliseconds, and getTotalRecordDuration sums both.
     */
    long startTime;
    List<Long> recordDurations = new ArrayList<>();
    /**
     * When true, the next resume restarts the BGM from its start offset instead of continuing it.
     * It is cleared by startRecording and resumeRecording, and set when a draft with BGM is
     * loaded.
     */
    boolean bgmChanged;
    AudioDraftInfo audioDraftInfo;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read by the recorder's result callback: 0 deletes the file, 1 saves it as a draft, 2 saves
     * it and opens SaveStoryActivity. It must be set before audioRecorder.stop() is called.
     */
    int saveState = 0;

    int lrcPosition;
    /**
     * Time in milliseconds at which rangeRunnable pauses the lyric player after a lyric line is
     * tapped.
     */
    int endPosition = 0;
    /**
     * Number of 30dp rows that fit in the lyric list. It is computed once the list has been laid
     * out.
     */
    int visiableItemCount;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_story;
    }

    @Override
    public boolean needPlayFloating() {
        return false;
    }


    /**
     * Stops both app-wide players, the recorder and the preview player, releases the headset
     * monitor, and drops any pending rangeRunnable or delayed callbacks so nothing runs against
     * the finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(MyApp.getInstance().getLrcCachePlayer()!=null){
            MyApp.getInstance().getLrcCachePlayer().stop();
        }

        if(MyApp.getInstance().getBgmPlayer()!=null){
            MyApp.getInstance().getBgmPlayer().stop();
        }

        if(audioRecorder!=null){
            audioRecorder.stop();
        }

        if(pcmPlayer!=null){
            pcmPlayer.stop();
            pcmPlayer = null;
        }

        if (headsetStateMonitor != null) {
            headsetStateMonitor.release();
        }

        handler.removeCallbacksAndMessages(null);

    }


    /**
     * Permissions are checked on every resume. The recorder is created the first time both
     * microphone and storage access are granted, including after returning from the system
     * settings page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPermission();
    }

    /**
     * Leaving the screen mid-recording moves it to paused. This also pauses both players and
     * records the segment length, the same as pressing pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (state == State_Recording) {
            state = State_Paused;
            updateRecordState(state);

            pauseRecording();
        }
    }

    /**
     * Back works normally only before anything is recorded. Otherwise an active recording is
     * paused first and the exit dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (state == State_Initial) {
            super.onBackPressed();
        } else {
            //录音中
            if (state == State_Recording) {
                state = State_Paused;
                updateRecordState(state);

                pauseRecording();
            }

            showFinishDialog();
        }
    }

    /**
     * Exit confirmation. The dialog cannot be cancelled by touch and does not close itself, so
     * both buttons dismiss it explicitly.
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

                        // Setting 0 before stopping makes the result callback delete the recorded
                        // file. Any draft this screen was opened from has its database record
                        // removed by that callback.
                        saveState = 0;
                        if(audioRecorder!=null) {
                            audioRecorder.stop();
                        }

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
        // Sets up the toolbar, lyric area and BGM controls, and applies the initial state's UI.
        // Save draft and edit lyric stay hidden until there is something to act on.
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);

        btn_save_draft.setVisibility(View.INVISIBLE);

        tv_lrc_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        layout_lrc.setVisibility(View.INVISIBLE);
        layout_add_lrc.setVisibility(View.VISIBLE);

        btn_edit_lrc.setVisibility(View.INVISIBLE);

        int[] ids = {R.id.btn_save_draft,R.id.layout_add_lrc, R.id.btn_edit_lrc, R.id.btn_select_bgm, R.id.btn_complete, R.id.btn_preview, R.id.btn_change_bgm};
        for (int id : ids) {
            AlphaHelper.setPressAlpha(findViewById(id));
        }


        lrcItemAdapter = new LrcItemAdapter(null);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(CreateStoryActivity.this));
        lrcItemAdapter.bindToRecyclerView(recyclerView);
        lrcItemAdapter.setOnItemClickListener(this);

        // Posted so the list height is measured after layout. For example, a 600px list with 30dp
        // rows that come to 90px gives 600/90 = 6 visible rows.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int itemHeight = AutoSizeUtils.dp2px(getActivity(),30);
                visiableItemCount = recyclerView.getHeight()/itemHeight;
                ViseLog.e("visiableItemCount:"+visiableItemCount+" "+recyclerView.getHeight());
            }
        });


        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider changes BGM volume only while a headset is present; without one the
                // BGM is kept at 0 elsewhere. Progress 50 of max 100 gives a volume of 0.5.
                if(headsetStateMonitor.hasHeadset()) {
                    float volume = (1.0f * progress) / seekBar.getMax();

                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateRecordState(state);

        updateBgmUI();
    }


    /**
     * Pauses the main service's player if it is playing type 1 content (started or resumed),
     * starts headset monitoring, and sets the initial BGM volume from the slider. It also creates
     * the preview player and wires its callbacks back to the record view and buttons.
     */
    @Override
    protected void initData() {

        if(MyApp.getInstance().mainService!=null) {
            PlayManager playManager = MyApp.getInstance().mainService.playManager;
            if (playManager != null) {
                if (playManager.playStateInfo != null) {
                    if (playManager.playStateInfo.playtype == 1) {
                        if (playManager.playStateInfo.playstatus == PlayManager.PlayStatus_Start || playManager.playStateInfo.playstatus == PlayManager.PlayStatus_Resume) {
                            playManager.changePlayingStatus(PlayManager.PlayStatus_Pause);
                        }
                    }
                }
            }
        }

        headsetStateMonitor = new HeadsetStateMonitor(this);
        headsetStateMonitor.setHeadsetStateChangedListener(new HeadsetStateMonitor.HeadsetStateChangedListener() {
            @Override
            public void stateChanged(boolean hasHeadset) {
                ViseLog.e("---stateChanged : "+hasHeadset);
                // On plugging in, the slider volume is restored; on unplugging, the BGM is muted.
                if(hasHeadset) {
                    float volume = (1.0f * seekbar_bgm_volume.getProgress()) / seekbar_bgm_volume.getMax();
                    MyApp.getInstance().getBgmPlayer().setVolume(volume);
                }else{
                    MyApp.getInstance().getBgmPlayer().setVolume(0);
                }

            }
        });
        headsetStateMonitor.startMonitor();

        pcmPlayer = new MyPCMPlayer(AudioConfigFactory.createDefaultConfig());

        float volume = (1.0f * seekbar_bgm_volume.getProgress()) / seekbar_bgm_volume.getMax();
        MyApp.getInstance().getBgmPlayer().setVolume(volume);

        pcmPlayer.setPlayListener(new MyPCMPlayer.PlayListener() {
            @Override
            public void onPlayProgress(float progress) {
                // The player reports progress off the UI thread, so view updates are posted with
                // runOnUiThread.
                ViseLog.e("----  onPlayProgress:" + progress);
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordview.setPreviewProgress(progress);
                    }
                });

            }

            @Override
            public void onPlayComplete() {
                if (isFinishing()) {
                    return;
                }
                recordview.setCanScroll(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_preview.setImageResource(R.drawable.icon_play_white);
                        previewPlaying = false;

                        btn_record.setEnabled(true);
                        btn_record.setAlpha(1.0f);
                    }
                });
            }
        });


        recordview.setOnScrollPositionProgressListener(new RecordView.onScrollPositionProgressListener() {
            @Override
            public void onScrolling(float progress) {
                ViseLog.e("----progress: "+progress);
            }

            @Override
            public void onScrollTo(float progress) {

            }
        });


    }


    /**
     * Creates the recorder with the default audio config and its listeners. It then reloads a
     * draft passed in the intent, if its audio file still exists.
     */
    private void initAudioRecorder() {

        audioRecorder = null;

        audioRecorder = new AWAudioRecorder();

        audioRecorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());


        //为录制提供音量监听
        audioRecorder.setRecordVolumeListener(new AWAudioRecorder.RecordVolumeListener() {
            @Override
            public void onRefreshVolume(float volume, float currentSecondTime) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordview.addVolumeInfo(volume, currentSecondTime);
                        tv_record_duration.setText(formatDuration((int) (currentSecondTime * 1000)));

                        if (audioRecorder.isPaused()) {
                            recordview.resetOldIndex();
                        }
                    }
                });


            }
        });


        //录制结束，处理生成的文件
        audioRecorder.setRecordResultListener(new AWAudioRecorder.RecordEventListener() {
            @Override
            public void onRecordResult(File result) {

                if(audioDraftInfo!=null){
                    deleteDraftInfo(audioDraftInfo);
                }

                if (saveState == 0) { //取消
                    FileUtils.delete(result);
                } else if (saveState == 1) {  //保存草稿
                    saveDraft(result.getAbsolutePath());
                } else if (saveState == 2) {//完成
                    saveDraft(result.getAbsolutePath());

                    //跳转到填写信息页面
                    Intent intent = new Intent(getActivity(), SaveStoryActivity.class);
                    if (selectedBgmInfo != null) {
                        intent.putExtra("BgmInfo", selectedBgmInfo);
                    }
                    intent.putExtra("RecordWavFilePath", recordWavFilePath);
                    intent.putExtra("AudioConfig", audioRecorder.getAudioConfig());

                    startActivityFinish(intent);
                }
            }

            @Override
            public List<AudioFrameInfo> shouldMix() {
                return null;
            }
        });


        audioRecorder.setRecordLoadListener(new AWAudioRecorder.RecordLoadListener() {
            @Override
            public void onLoadComplete() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();

                        state = State_Paused;
                        updateRecordState(state);

                        saveState = 1;
                    }
                }, 1000);
            }
        });


        // The draft's BGM and lyric are looked up by id in their tables, which saveDraft fills for
        // this purpose. A draft whose file no longer exists is ignored, and the screen starts
        // empty.
        audioDraftInfo = (AudioDraftInfo) getIntent().getSerializableExtra("AudioDraftInfo");
        if (audioDraftInfo != null) {
            if (audioDraftInfo.audioFilePath != null) {
                File file = new File(audioDraftInfo.audioFilePath);
                if (file.exists()) {
                    showLoading("加载草稿中");

                    if (audioDraftInfo.bgmId != null) {
                        selectedBgmInfo = new BgmInfoDB().findByBgmId(audioDraftInfo.bgmId);
                    }

                    if (selectedBgmInfo != null) {
                        bgmChanged = true;
                        updateBgmUI();
                    }

                    if (audioDraftInfo.lrcStr != null) {
                        lrcContent = audioDraftInfo.lrcStr;
                    }
                    if (audioDraftInfo.lrcId != null) {
                        lrcInfo = new LrcInfoDB().findByLrcId(audioDraftInfo.lrcId);
                    }

                    updateLrcInfo();

                    recordWavFilePath = MConfig.getStoryRecordWavFilePathByNowTime(this);
                    // The draft audio is loaded into a new WAV path rather than the draft's own
                    // file. This keeps the draft file unchanged while recording continues.
                    audioRecorder.loadRecord(audioDraftInfo.audioFilePath, recordWavFilePath);
                }
            }

        }


    }


    private void deleteDraftInfo(AudioDraftInfo draftInfo) {
        if (draftInfo != null) {
            new AudioDraftInfoDB().delete(draftInfo);
        }
    }

    /**
     * Stores a type 1 draft pointing at the given file. The selected BGM and lyric info are
     * upserted into their own tables first, so the ids stored in the draft can be resolved when it
     * is reopened.
     */
    private void saveDraft(String filePath) {
        //保存到草稿箱
        AudioDraftInfo draftInfo = new AudioDraftInfo();
        draftInfo.type = 1;
        draftInfo.audioFilePath = filePath;
        if (selectedBgmInfo != null) {
            new BgmInfoDB().insertOrUpdate(selectedBgmInfo);
            draftInfo.bgmId = selectedBgmInfo.id;
        }
        if (lrcContent != null) {
            draftInfo.lrcStr = lrcContent;
        }
        if (lrcInfo != null) {
            new LrcInfoDB().insertOrUpdate(lrcInfo);
            draftInfo.lrcId = lrcInfo.id;
        }
        new AudioDraftInfoDB().insertOrUpdate(draftInfo);
    }

    /**
     * If either permission is missing, both are requested together. Permanent denial opens the
     * app's settings page; an ordinary denial shows a toast and asks again. The recorder is
     * created at most once, either from the grant callback or directly when both are already
     * granted.
     */
    private void checkPermission() {
        boolean hasMicPermission = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE));
        boolean hasStoragePermission = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.STORAGE));
        if (!hasMicPermission || (!hasStoragePermission)) {
            PermissionUtils.permission(PermissionConstants.MICROPHONE, PermissionConstants.STORAGE)//麦克风和存储权限
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            LogUtils.e(" onGranted MICROPHONE");

                            if(audioRecorder==null) {
                                initAudioRecorder();
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            if (!permissionsDeniedForever.isEmpty()) {
                                LogUtils.e("MICROPHONE被永久禁止");
                                MyToastUtils.showErrorToast("需要开启麦克风和存储权限才能正常录音哦");
                                PermissionUtils.launchAppDetailsSettings();

                            } else {
                                MyToastUtils.showErrorToast("需要开启权限才能正常录音哦");
                                checkPermission();
                            }
                        }
                    }).request();

        }

        if (hasMicPermission && hasStoragePermission) {
            if(audioRecorder==null) {
                initAudioRecorder();
            }
        }
    }


    /**
     * 更新录制状态
     *
     * @param state 初始 0，录制中 1，录制暂停2
     */
    final void updateRecordState(int state) {
        switch (state) {
            case 0:
                tv_status.setText("");
                btn_record.setBackgroundResource(R.drawable.selector_btn_start_record);

                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                btn_save_draft.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_status.setText(R.string.common_recording);
                btn_record.setBackgroundResource(R.drawable.selector_btn_pause_record);

                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                btn_save_draft.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_status.setText(R.string.common_pause_record);
                btn_record.setBackgroundResource(R.drawable.selector_btn_resume_record);

                btn_preview.setVisibility(View.VISIBLE);
                btn_preview.setImageResource(R.drawable.icon_play_white);
                btn_complete.setVisibility(View.VISIBLE);

                btn_save_draft.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.btn_change_bgm, R.id.btn_complete, R.id.btn_edit_lrc,
            R.id.btn_preview, R.id.btn_record, R.id.btn_select_bgm, R.id.layout_add_lrc,R.id.btn_save_draft})
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any action runs.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_change_bgm:
            case R.id.btn_select_bgm:
                showSelectBGM();
                break;
            case R.id.btn_complete:
                recordingComplete();
                break;
            case R.id.btn_edit_lrc:
                // The current script or lyric is passed in so it can be edited. Adding a new one
                // opens the same screen without extras.
                Intent intent = new Intent(CreateStoryActivity.this, SelectStoryTextActivity.class);
                if (lrcContent != null) {
                    intent.putExtra("LrcContent", lrcContent);
                }
                if (lrcInfo != null) {
                    intent.putExtra("LrcInfo", lrcInfo);
                }
                startActivityForResult(intent, new ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.layout_add_lrc:
                startActivityForResult(new Intent(CreateStoryActivity.this, SelectStoryTextActivity.class), new ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.btn_preview:
                // Stopping preview only pauses the player and re-enables scrolling and recording.
                // Starting it disables the record button so recording and preview cannot overlap.
                if (previewPlaying) {

                    btn_record.setEnabled(true);
                    btn_record.setAlpha(1.0f);

                    btn_preview.setImageResource(R.drawable.icon_play_white);
                    pcmPlayer.pause();

                    recordview.setCanScroll(true);

                } else {

                    btn_record.setEnabled(false);
                    btn_record.setAlpha(0.5f);


                    btn_preview.setImageResource(R.drawable.icon_pause_white);

                    ViseLog.e(" --PlayState:" + pcmPlayer.getPlayState());

                    // A paused player is moved to the scroll position; any other state starts the
                    // recording file from that position. A position of 1 (the end) wraps to 0, so
                    // preview restarts from the beginning instead of finishing at once.
                    if (pcmPlayer.getPlayState() == MyPCMPlayer.PlayState.State_Pause) {

                        float progress = recordview.getScorllProgress();
                        if (progress == 1) {
                            progress = 0;
                        }

                        pcmPlayer.seekTo(progress);
                    } else {
                        float progress = recordview.getScorllProgress();
                        if (progress == 1) {
                            progress = 0;
                        }

                        boolean loop = false;
                        pcmPlayer.play(audioRecorder.getRecordingFile(), progress, loop);

                    }

                    recordview.setCanScroll(false);
                }
                previewPlaying = !previewPlaying;
                break;
            case R.id.btn_record:
                buttonAction();
                break;

            case R.id.btn_save_draft:
                // saveState 1 makes the result callback save the file as a draft. The activity
                // finishes right away without waiting for that callback.
                saveState = 1;
                audioRecorder.stop();

                finish();
                break;
        }
    }

    private void showSelectBGM() {
        // Kept when the dialog opens, so a pending change survives, and set true when the chosen
        // BGM differs by id or start time. When it is true, the next resume restarts the BGM from
        // bgmStartTime.

        float volume = (1.0f * seekbar_bgm_volume.getProgress()) / seekbar_bgm_volume.getMax();

        new SeletBgmDialog.Builder(getActivity())
                .setCancelable(false)
                .isStoryBgm(true)
                .setVolume(volume)
                .setSelectedBgmInfo(selectedBgmInfo)
                .setListener(new SeletBgmDialog.OnListener() {
                    @Override
                    public void onSelect(BgmInfo selectedBgmInfo) {
                        ViseLog.e(CreateStoryActivity.this.selectedBgmInfo);
                        ViseLog.e(selectedBgmInfo);
                        if(!isSameBgm(selectedBgmInfo, CreateStoryActivity.this.selectedBgmInfo)){
                            bgmChanged = true;
                        }
                        ViseLog.e("bgmChanged:"+bgmChanged);

                        CreateStoryActivity.this.selectedBgmInfo = selectedBgmInfo;
                        updateBgmUI();
                    }
                })
                .create().show();
    }

    /**
     * Swaps between the BGM and no-BGM panels and resizes the record area; at density 3, for
     * example, 300dp becomes 900px and 340dp becomes 1020px. The BGM buttons are hidden only while
     * recording.
     */
    private void updateBgmUI() {
        if (selectedBgmInfo == null) {
            findViewById(R.id.layout_no_bgm).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_bgm).setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            params.height = (int) (NoBGMHeight * getResources().getDisplayMetrics().density);
            layout_record.setLayoutParams(params);
        } else {
            findViewById(R.id.layout_no_bgm).setVisibility(View.GONE);
            findViewById(R.id.layout_bgm).setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            params.height = (int) (BGMHeight * getResources().getDisplayMetrics().density);
            layout_record.setLayoutParams(params);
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
     * On success both the lyric info and the plain text are replaced from the result. An extra
     * that is absent leaves its field null, so a previous value is not kept.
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
     * A timed lyric is decoded into list rows and its music starts caching; plain text fills the
     * scrolling text view. When both are set, the text block runs second, so the text view is
     * shown and the list is hidden.
     */
    private void updateLrcInfo() {

        tv_lrc_tip.setVisibility(View.INVISIBLE);
        if (lrcInfo != null) {
            lrcItemAdapter.setSelectedPosition(-1, false);

            tv_lrc_content.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            layout_lrc.setVisibility(View.VISIBLE);
            layout_add_lrc.setVisibility(View.INVISIBLE);

            List<LrcItem> lrcItems = LrcDecode.decode(lrcInfo);
            lrcItemAdapter.setNewData(lrcItems);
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


    /**
     * Only while paused and only for rows with a time tag: the lyric player seeks to the row's
     * time and plays until the next row's time, or the track duration for the last row.
     * rangeRunnable stops it at that point.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        if(state!=State_Paused){
            return;
        }

        LrcItem lrcItem = lrcItemAdapter.getItem(position);
        if (lrcItem.isHaveTimeFlag()) {
            ViseLog.e(" 点击 歌词：" + lrcItem.getContent());

            int startPosition = lrcItem.getTimePosition();
            MyApp.getInstance().getLrcCachePlayer().seekToPlaying(startPosition);

            if(position < lrcItemAdapter.getData().size()-1){
                LrcItem nextLrcItem = lrcItemAdapter.getData().get(position+1);
                endPosition = nextLrcItem.getTimePosition();
            }else{
                endPosition = MyApp.getInstance().getLrcCachePlayer().getDuration();
            }

            handler.removeCallbacks(rangeRunnable);
            handler.post(rangeRunnable);

        }
    }


    /**
     * Record button state machine: initial goes to recording, recording to paused, and paused back
     * to recording. The UI is updated before the recorder call.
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
     * Starts a fresh recording at a new path and clears the segment list. The lyric music plays at
     * 0.3 volume, and the BGM starts at its chosen offset, muted when no headset is connected.
     */
    private void startRecording() {

        if(audioRecorder==null){
            initAudioRecorder();
        }

        bgmChanged = false;
        recordWavFilePath = MConfig.getStoryRecordWavFilePathByNowTime(this);
        audioRecorder.startRecord(recordWavFilePath);

        updateBgmUI();

        tv_lrc_tip.setVisibility(View.INVISIBLE);

        recordDurations.clear();
        startTime = System.currentTimeMillis();

        if(lrcInfo!=null){
            MyApp.getInstance().getLrcCachePlayer().setVolume(0.3f);
            MyApp.getInstance().getLrcCachePlayer().startPlay(lrcInfo.music_url);
        }

        if (selectedBgmInfo != null) {

            boolean hasHeadset = headsetStateMonitor.hasHeadset();
            float volume = (1.0f * seekbar_bgm_volume.getProgress()) / seekbar_bgm_volume.getMax();
            if(!hasHeadset){
                volume = 0;
            }

            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
            MyApp.getInstance().getBgmPlayer().seekToPlaying(selectedBgmInfo.bgmStartTime);
        }
    }

    /**
     * The segment that just ended is appended to recordDurations. resumeRecording uses this list
     * to realign the lyric music.
     */
    private void pauseRecording() {
        audioRecorder.pause();
        updateBgmUI();

        MyApp.getInstance().getBgmPlayer().pause();
        MyApp.getInstance().getLrcCachePlayer().pause();

        btn_complete.setVisibility(View.VISIBLE);

        recordDurations.add(System.currentTimeMillis()-startTime);
    }


    private void resumeRecording() {
        audioRecorder.resume();
        updateBgmUI();

        // BGM volume is recomputed on resume because the headset or slider may have changed while
        // paused. A changed BGM restarts at its start offset; otherwise playback continues where
        // it paused.
        if (selectedBgmInfo != null) {
            float volume = (1.0f * seekbar_bgm_volume.getProgress()) / seekbar_bgm_volume.getMax();
            if(!headsetStateMonitor.hasHeadset()){
                volume = 0;
            }
            MyApp.getInstance().getBgmPlayer().setVolume(volume);

            //BGM已更换时从头播放，否则继续播放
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

        // startTime is reset before getTotalRecordDuration is called, so the total is close to the
        // sum of earlier segments. For example, segments of 4000 and 2500 ms seek the lyric music
        // to about 6500 ms. Any tapped-line playback is cancelled first.
        startTime = System.currentTimeMillis();
        if (lrcInfo != null) {
            handler.removeCallbacks(rangeRunnable);
            MyApp.getInstance().getLrcCachePlayer().seekToPlaying(getTotalRecordDuration());
        }
    }


    /**
     * saveState 2 makes the result callback save a draft and open the save screen once the
     * recorder has stopped.
     */
    private void recordingComplete() {
        saveState = 2;
        audioRecorder.stop();
        MyApp.getInstance().getBgmPlayer().stop();
        MyApp.getInstance().getLrcCachePlayer().stop();
    }



    /**
     * The total is the finished segments plus time elapsed in the current one, in milliseconds;
     * for example, 3000 + 2000 recorded and 1500 running gives 6500.
     */
    private int getTotalRecordDuration(){
        long total =  System.currentTimeMillis() - startTime;
        for(long duration:recordDurations){
            total = total + duration;
        }
        return (int) total;
    }

    /**
     * 缓存音乐
     */
    private void cacheMusic(String musicUrl) {

        ViseLog.e("isCached:" + MediaPlayerCacheUtils.getInstance().isCached(musicUrl));

        MyApp.getInstance().getLrcCachePlayer().startCache(musicUrl);

    }


    /**
     * Polls every 50 ms and pauses the lyric player once its position reaches endPosition, so a
     * tapped line plays only up to the next line.
     */
    private Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {

            if (MyApp.getInstance().getLrcCachePlayer().getCurrentPosition()>=endPosition) {
                MyApp.getInstance().getLrcCachePlayer().pause();
            } else {
                handler.postDelayed(rangeRunnable, 50);
            }
        }
    };


    /**
     * Formats milliseconds as minutes:seconds:hundredths. For example, 65432 gives 65 s and 432
     * ms, then 1 minute 5 seconds, and "432" is cut to "43", producing 01:05:43.
     */
    final String formatDuration(int duration) {
        int seconds = duration / 1000;
        int millSeconds = duration % 1000;
        int minute = seconds / 60;
        int second = seconds % 60;
        String millStr = String.format("%03d", millSeconds);
        if (millStr.length() > 2) {
            millStr = millStr.substring(0, 2);
        }

        return String.format("%02d:%02d:%s", minute, second, millStr);
    }

    /**
     * Two nulls count as the same and one null as different. Otherwise the BGMs match only when
     * the ids are equal and the start offsets are identical.
     */
    private boolean isSameBgm(BgmInfo bgm1,BgmInfo bgm2){
        if(bgm1==null&&bgm2==null){
            return true;
        }
        if(bgm1==null&&bgm2!=null){
            return false;
        }
        if(bgm2==null&&bgm1!=null){
            return false;
        }
        if(!bgm1.id.equals(bgm2.id)
                ||bgm1.bgmStartTime!=bgm2.bgmStartTime){
            return false;
        }
        return true;
    }
}
