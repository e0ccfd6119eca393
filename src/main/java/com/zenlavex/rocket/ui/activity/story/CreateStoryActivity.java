/*
 * Records a voice story over an optional background track and optional timed lyrics, then hands
 * the finished recording to the save screen. A three-state machine (initial, recording, paused) is
 * advanced by the record button through buttonAction, which calls startRecording, pauseRecording
 * or resumeRecording; updateRecordState and updateBgmUI then redraw the controls for the new
 * state. Elapsed time is the sum of finished segment lengths plus the running segment since
 * startTime. A 50 ms main-thread poll uses that total to refresh the timer text and scroll the
 * lyric list. While paused, tapping a timed lyric line plays the cached lyric music for just that
 * line through a second 50 ms poll, and the app-wide bgm and lyric players are stopped in
 * stopRecording and onDestroy.
 */
package com.zenlavex.rocket.ui.activity.story;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.zenlavex.audio.AWAudioRecorder;
import com.zenlavex.audio.AudioConfigFactory;
import com.zenlavex.audio.AudioFrameInfo;
import com.zenlavex.audio.mediaplayer.MediaPlayerCacheUtils;
import com.zenlavex.base.BaseActivity;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BgmInfo;
import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.bean.LrcItem;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.anfu_music.SelectLrcActivity;
import com.zenlavex.rocket.ui.adapter.LrcItemAdapter;
import com.zenlavex.rocket.ui.dialog.SeletBgmDialog;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.datahelper.LrcDecode;
import com.zenlavex.rocket.widget.SmoothScrollLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Acts as its own item click listener for the lyric list, so taps on lyric lines arrive in
 * onItemClick.
 */
public class CreateStoryActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener{

    @BindView(R.id.btn_preview)
    ImageView btn_preview;
    @BindView(R.id.btn_change_bgm)
    TextView btn_change_bgm;
    @BindView(R.id.btn_complete)
    TextView btn_complete;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.btn_record)
    Button btn_record;
    @BindView(R.id.tv_record_duration)
    TextView tv_record_duration;
    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;
    @BindView(R.id.btn_select_bgm)
    TextView btn_select_bgm;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.btn_edit_lrc)
    View btn_edit_lrc;
    @BindView(R.id.layout_lrc)
    View layout_lrc;
    @BindView(R.id.layout_add_lrc)
    View layout_add_lrc;
    @BindView(R.id.tv_lrc_tip)
    TextView tv_lrc_tip;

    @BindView(R.id.layout_record)
    View layout_record;

    /**
     * Holds the decoded lyric lines; updateLrcView and onItemClick read its data list as lines
     * ordered by start time.
     */
    LrcItemAdapter lrcItemAdapter;
    /**
     * Plain lyric text from the picker screens; handleResult clears it and lrcInfo on every OK
     * result before reading new values.
     */
    String lrcContent;
    LrcInfo lrcInfo;
    /**
     * Number of 30dp rows that fit in the list, computed after layout; for example, a 600px list
     * with 60px rows gives 10.
     */
    int visiableItemCount;

    /**
     * State values; only buttonAction assigns state, and each assignment is followed by
     * updateRecordState.
     */
    private final int State_Initial = 0;
    private final int State_Recording = 1;
    private final int State_Paused = 2;
    /**
     * Read and written only by the preview button case in onClick, where it decides which icon to
     * show next.
     */
    private boolean previewPlaying = false;
    int state = State_Initial;
    /**
     * Heights of the record panel in dp, without and with a bgm panel; updateBgmUI multiplies them
     * by screen density, so 300 at density 3 becomes 900px.
     */
    int NoBGMHeight = 300;
    int BGMHeight = 340;

    /**
     * Main-looper handler that runs both polling runnables, so they can touch views directly;
     * onDestroy removes everything queued on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null means no background track; updateBgmUI, startRecording and resumeRecording branch on
     * this.
     */
    BgmInfo selectedBgmInfo;
    AWAudioRecorder audioRecorder;
    /**
     * Set when the dialog returns a track that differs from the current one. resumeRecording reads
     * it to choose between restarting the track and resuming it. It is cleared on start, each time
     * the dialog opens, and after each resume.
     */
    boolean bgmChanged;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_story;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyApp.getInstance().getLrcCachePlayer() != null) {
            MyApp.getInstance().getLrcCachePlayer().stop();
        }
        if (MyApp.getInstance().getBgmPlayer() != null) {
            MyApp.getInstance().getBgmPlayer().stop();
        }
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the system settings page triggers the check
        // again.
        checkPermission();
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);
        // Starts with the lyric list hidden and the add-lyric prompt shown; handleResult swaps
        // them once lyrics arrive.
        layout_lrc.setVisibility(View.INVISIBLE);
        layout_add_lrc.setVisibility(View.VISIBLE);
        btn_edit_lrc.setVisibility(View.INVISIBLE);

        lrcItemAdapter = new LrcItemAdapter(null);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this));
        lrcItemAdapter.bindToRecyclerView(recyclerView);
        lrcItemAdapter.setOnItemClickListener(this);
        // The list height is zero until layout has run, so the row count is computed in a posted
        // runnable.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int itemHeight = AutoSizeUtils.dp2px(getActivity(), 30);
                visiableItemCount = recyclerView.getHeight() / itemHeight;
                ViseLog.e("visiableItemCount:" + visiableItemCount + " " + recyclerView.getHeight());
            }
        });
        seekbar_bgm_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is progress over max; for example, 40 of 100 gives 0.4. Changes are
                // applied live only after recording has begun, while startRecording and
                // resumeRecording read the bar again themselves.
                if (state != State_Initial) {
                    float volume = progress * 1.0f / seekBar.getMax();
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
        // Draws the initial state: record button shown, preview and complete buttons hidden.
        updateRecordState(state);
        updateBgmUI();
    }

    @Override
    protected void initData() {
        // The recorder's config is later passed to the save screen, so both screens use the same
        // audio format.
        audioRecorder = new AWAudioRecorder();
        audioRecorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());
        // Applies the seek bar's starting position to the shared bgm player before any track
        // plays.
        float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
        MyApp.getInstance().getBgmPlayer().setVolume(volume);
    }

    /**
     * Requests the microphone and storage groups when either one is missing. Nothing happens when
     * both are already granted.
     */
    private void checkPermission() {
        boolean hasPermission1 = PermissionUtils.isGranted(PermissionConstants.getPermissions("android.permission-group.MICROPHONE"));
        boolean hasPermission2 = PermissionUtils.isGranted(PermissionConstants.getPermissions("android.permission-group.STORAGE"));
        if (!hasPermission1 || !hasPermission2) {
            PermissionUtils.permission("android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            LogUtils.e(" onGranted MICROPHONE");
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            boolean isBan = false;
                            // Any permanent denial sends the user to the app settings page,
                            // because the system will no longer show the prompt.
                            if (!permissionsDeniedForever.isEmpty()) {
                                isBan = true;
                            }
                            if (isBan) {
                                LogUtils.e("MICROPHONE被永久禁止");
                                MyToastUtils.show(getString(R.string.permission_microphone_required));
                                PermissionUtils.launchAppDetailsSettings();
                            } else {
                                LogUtils.e("MICROPHONE被禁止");
                                // A plain denial asks again at once, so the prompt keeps returning
                                // until the user grants access or denies it permanently.
                                checkPermission();
                            }
                        }
                    })
                    .request();
        }
    }

    /**
     * Sets the status text and record button image for the given state; preview and complete are
     * visible only while paused.
     */
    private void updateRecordState(int state) {
        switch (state) {
            case State_Initial:
                tv_status.setText("");
                btn_record.setBackgroundResource(R.drawable.selector_btn_start_record);
                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                break;
            case State_Recording:
                tv_status.setText(R.string.common_recording);
                btn_record.setBackgroundResource(R.drawable.selector_btn_pause_record);
                btn_preview.setVisibility(View.INVISIBLE);
                btn_complete.setVisibility(View.INVISIBLE);
                break;
            case State_Paused:
                tv_status.setText(R.string.common_pause_record);
                btn_record.setBackgroundResource(R.drawable.selector_btn_resume_record);
                btn_preview.setVisibility(View.VISIBLE);
                btn_preview.setImageResource(R.drawable.icon_btn_play);
                btn_complete.setVisibility(View.VISIBLE);
                break;
        }
    }
    @OnClick({R.id.btn_record, R.id.btn_preview, R.id.btn_complete, R.id.btn_change_bgm, R.id.btn_select_bgm, R.id.btn_edit_lrc, R.id.layout_add_lrc})
    @Override
    public void onClick(View v) {
        // One handler for every bound view; the view id selects the action.
        switch (v.getId()) {
            case R.id.btn_record:
                buttonAction();
                break;
            case R.id.btn_preview:
                // Swaps the preview icon between play and pause without starting any playback.
                if (previewPlaying) {
                    btn_preview.setImageResource(R.drawable.icon_btn_play);
                } else {
                    btn_preview.setImageResource(R.drawable.icon_btn_pause);
                }
                previewPlaying = !previewPlaying;
                break;
            case R.id.btn_complete:
                stopRecording();
                break;
            case R.id.btn_change_bgm:
            case R.id.btn_select_bgm: {
                // Cleared on each opening so it reflects only whether the pick made in this dialog
                // differs from the current track.
                bgmChanged = false;
                // The dialog is given the current volume and selection so it can show them.
                float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
                new SeletBgmDialog.Builder(getActivity())
                        .setCancelable(false)
                        .isStoryBgm(true)
                        .setVolume(volume)
                        .setSelectedBgmInfo(selectedBgmInfo)
                        .setListener(new SeletBgmDialog.OnListener() {
                            @Override
                            public void onSelect(BgmInfo bgmInfo) {
                                ViseLog.e(selectedBgmInfo);
                                ViseLog.e(bgmInfo);
                                // isSameBgm compares both id and start offset, so the same track
                                // with a new start time also counts as changed.
                                if (!isSameBgm(bgmInfo, selectedBgmInfo)) {
                                    bgmChanged = true;
                                }
                                ViseLog.e("bgmChanged:" + bgmChanged);
                                selectedBgmInfo = bgmInfo;
                                updateBgmUI();
                            }
                        })
                        .create()
                        .show();
            }
            break;
            case R.id.btn_edit_lrc: {
                // Passes the current lyrics so the editing screen can show them; either extra is
                // left out when its field is null.
                Intent intent = new Intent(this, SelectLrcActivity.class);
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
            }
                break;
            case R.id.layout_add_lrc: {
                // The add-lyric prompt opens the story text picker with nothing prefilled; both
                // routes end in handleResult.
                Intent intent = new Intent(this, SelectStoryTextActivity.class);
                startActivityForResult(intent, new ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
            }
            break;
        }
    }

    /**
     * Swaps the no-bgm and bgm panels and resizes the record panel to match. The bgm buttons are
     * hidden only while recording.
     */
    private void updateBgmUI() {
        if (selectedBgmInfo == null) {
            findViewById(R.id.layout_no_bgm).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_bgm).setVisibility(View.GONE);

            // The cast assumes layout_record sits inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            layoutParams.height = (int)(NoBGMHeight * getResources().getDisplayMetrics().density);
            layout_record.setLayoutParams(layoutParams);
        } else {
            findViewById(R.id.layout_no_bgm).setVisibility(View.GONE);
            findViewById(R.id.layout_bgm).setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_record.getLayoutParams();
            layoutParams.height = (int)(BGMHeight * getResources().getDisplayMetrics().density);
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
     * Non-OK results leave the current lyrics untouched. Timed lyrics are read first and plain
     * text second, so when both extras are present the plain text list is the one left in the
     * adapter. The tip is shown only for timed lyrics.
     */
    private void handleResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            lrcInfo = null;
            lrcContent = null;
            tv_lrc_tip.setVisibility(View.INVISIBLE);
            lrcInfo = (LrcInfo) data.getSerializableExtra("LrcInfo");
            if (lrcInfo != null) {
                layout_lrc.setVisibility(View.VISIBLE);
                layout_add_lrc.setVisibility(View.INVISIBLE);
                List<LrcItem> lrcItemList = LrcDecode.decode(lrcInfo);
                lrcItemAdapter.setNewData(lrcItemList);
                btn_edit_lrc.setVisibility(View.VISIBLE);
                tv_lrc_tip.setVisibility(View.VISIBLE);
                // Starts caching the lyric music so later startPlay and seek calls on the cache
                // player have data.
                cacheMusic(lrcInfo.music_url);
            }
            lrcContent = data.getStringExtra("LrcContent");
            if (lrcContent != null) {
                layout_lrc.setVisibility(View.VISIBLE);
                layout_add_lrc.setVisibility(View.INVISIBLE);
                List<LrcItem> lrcItemList = LrcDecode.decode(lrcContent);
                lrcItemAdapter.setNewData(lrcItemList);
                btn_edit_lrc.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored unless paused, so previewing a line cannot overlap live recording.
        if (state != State_Paused) {
            return;
        }
        LrcItem lrcItem = (LrcItem) lrcItemAdapter.getItem(position);
        // Lines without a time flag have no position to seek to, so they do nothing.
        if (lrcItem.isHaveTimeFlag()) {
            ViseLog.e(" 点击 歌词：" + lrcItem.getContent());
            int musicPosition = lrcItem.getTimePosition();
            MyApp.getInstance().getLrcCachePlayer().seekToPlaying(musicPosition);

            // Play only up to the start of the next line
            if (position < lrcItemAdapter.getData().size() - 1) {
                // For example, if the tapped line starts at 12000 ms and the next one at 15500 ms,
                // playback runs from 12000 ms to 15500 ms. The last line plays until the end of
                // the track.
                endPosition = lrcItemAdapter.getData().get(position + 1).getTimePosition();
            } else {
                endPosition = MyApp.getInstance().getLrcCachePlayer().getDuration();
            }
            // Removing before posting keeps at most one range poll running when lines are tapped
            // quickly.
            handler.removeCallbacks(rangeRunnable);
            handler.post(rangeRunnable);
        }
    }

    /**
     * Stop position for rangeRunnable, written by onItemClick; the local endPosition in
     * calculateFinalLrcPosition is a separate variable.
     */
    int endPosition = 0;
    /**
     * Polls every 50 ms and pauses the lyric player once it reaches endPosition, then stops
     * rescheduling itself; resumeRecording cancels it before seeking.
     */
    private Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = MyApp.getInstance().getLrcCachePlayer().getCurrentPosition();
            if (currentPosition >= endPosition) {
                MyApp.getInstance().getLrcCachePlayer().pause();
            } else {
                handler.postDelayed(rangeRunnable, 50);
            }
        }
    };

    /**
     * Moves initial to recording, recording to paused and paused to recording. The complete button
     * is the only way out of the cycle.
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

    private String recordWavFilePath;
    /**
     * Lengths in ms of the segments finished at each pause; startTime marks the start of the
     * running segment.
     */
    List<Long> recordDurations = new ArrayList<>();
    long startTime;

    private void startRecording() {
        bgmChanged = false;
        // Each start writes to a new wav file whose path comes from the current time.
        recordWavFilePath = MConfig.getStoryRecordWavFilePathByNowTime(this);
        audioRecorder.startRecord(recordWavFilePath);
        updateBgmUI();
        tv_lrc_tip.setVisibility(View.INVISIBLE);
        // Starting fresh discards earlier segment lengths, so the timer counts from zero.
        recordDurations.clear();

        startTime = System.currentTimeMillis();
        if (lrcInfo != null) {
            // The lyric music plays quietly at 0.3 so it serves as a guide under the voice.
            MyApp.getInstance().getLrcCachePlayer().setVolume(0.3f);
            MyApp.getInstance().getLrcCachePlayer().startPlay(lrcInfo.music_url);
        }
        if (selectedBgmInfo != null) {
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
            // The bgm is started and then moved to the track's chosen start offset.
            MyApp.getInstance().getBgmPlayer().seekToPlaying(selectedBgmInfo.bgmStartTime);
        }
        handler.removeCallbacks(recordProgressRunnable);
        // Removing first ensures only one progress loop runs.
        handler.post(recordProgressRunnable);
    }

    private void pauseRecording() {
        // Pauses the recorder and both players together, so the voice and the music stay aligned.
        audioRecorder.pause();
        updateBgmUI();
        MyApp.getInstance().getBgmPlayer().pause();
        MyApp.getInstance().getLrcCachePlayer().pause();

        tv_lrc_tip.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.VISIBLE);

        // Saves the segment's length; for example, pausing after 5000 ms and then after 3000 ms
        // more leaves [5000, 3000].
        recordDurations.add(System.currentTimeMillis() - startTime);
    }

    private void resumeRecording() {
        audioRecorder.resume();
        updateBgmUI();
        if (selectedBgmInfo != null) {
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            // A track changed during the pause is restarted from its start offset; otherwise the
            // paused track continues where it stopped.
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
        int finalPosition = calculateFinalLrcPosition();
        ViseLog.e("resumeRecording finalPosition:" + finalPosition);
        // Scrolls back to the line reached before the pause, since tapping lines while paused may
        // have moved the list.
        recyclerView.scrollToPosition(finalPosition);
        tv_lrc_tip.setVisibility(View.INVISIBLE);

        // startTime is reset before the seek below, so getTotalRecordDuration counts the new
        // segment as near zero and returns just the time already recorded.
        startTime = System.currentTimeMillis();
        if (lrcInfo != null) {
            handler.removeCallbacks(rangeRunnable);
            // Seeks the lyric music to the total recorded time so it lines up with the voice,
            // replacing any position left by a line preview.
            MyApp.getInstance().getLrcCachePlayer().seekToPlaying(getTotalRecordDuration());
        }
        handler.removeCallbacks(recordProgressRunnable);
        handler.post(recordProgressRunnable);
    }

    private void stopRecording() {
        // The listener is set before stop, and stop delivers the finished file. The save screen
        // then receives the wav path, the audio config and, when one was chosen, the bgm info.
        audioRecorder.setRecordResultListener(new AWAudioRecorder.RecordEventListener() {
            @Override
            public void onRecordResult(File result) {
                Intent intent = new Intent(getActivity(), SaveStoryActivity.class);
                if (selectedBgmInfo != null) {
                    intent.putExtra("BgmInfo", selectedBgmInfo);
                }
                intent.putExtra("RecordWavFilePath", recordWavFilePath);
                intent.putExtra("AudioConfig", audioRecorder.getAudioConfig());
                startActivityFinish(intent);
            }

            @Override
            public List<AudioFrameInfo> shouldMix() {
                return null;
            }
        });
        audioRecorder.stop();
        // Ends the progress loop and stops both shared players so nothing keeps playing on the
        // save screen.
        handler.removeCallbacks(recordProgressRunnable);
        MyApp.getInstance().getBgmPlayer().stop();
        MyApp.getInstance().getLrcCachePlayer().stop();
    }

    /**
     * Reschedules only while recording, so a pause ends the loop on its own and resumeRecording
     * posts it again.
     */
    Runnable recordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == State_Recording) {
                int recordDuration = getTotalRecordDuration();
                tv_record_duration.setText(formatDuration(recordDuration));
                if (lrcInfo != null) {
                    updateLrcView(recordDuration);
                }
                handler.postDelayed(recordProgressRunnable, 50);
            }
        }
    };


    // Current segment plus all segments recorded before earlier pauses
    private int getTotalRecordDuration() {
        // For example, finished segments of 5000 ms and 3000 ms plus 2000 ms in the current
        // segment give 10000 ms.
        long recordDuration = System.currentTimeMillis() - startTime;
        for (Long duration : recordDurations) {
            recordDuration += duration;
        }
        return (int) recordDuration;
    }

    private void cacheMusic(String music_url) {
        // The cached flag is only logged; startCache is called either way.
        boolean isCached = MediaPlayerCacheUtils.getInstance().isCached(music_url);
        ViseLog.e("isCached:" + isCached);
        MyApp.getInstance().getLrcCachePlayer().startCache(music_url);
    }

    /**
     * Index of the current lyric line, kept between calls and used by calculateFinalLrcPosition to
     * highlight it.
     */
    int lrcPosition;
    private void updateLrcView(long recordDuration) {
        List<LrcItem> lrcItemList = lrcItemAdapter.getData();
        if (lrcItemList == null || lrcItemList.isEmpty()) {
            return;
        }
        int size = lrcItemList.size();
        // Clamped because the adapter data may have been replaced by a shorter list since the last
        // call.
        if (lrcPosition >= size) {
            lrcPosition = size - 1;
        }
        for (int i = 0; i < size; i++) {
            LrcItem lrcItem = lrcItemList.get(i);
            int startTime = lrcItem.getTimePosition();
            if (recordDuration > startTime) {
                if (i < size - 1) {
                    LrcItem lrcItem1 = lrcItemList.get(i + 1);
                    int endTime = lrcItem1.getTimePosition();
                    if (recordDuration < endTime) {
                        lrcPosition = i;
                        break;
                    }
                } else {
                    lrcPosition = i;
                }
            }
        }

        ViseLog.e(lrcItemList.get(lrcPosition));
        int finalPosition = calculateFinalLrcPosition();
        ViseLog.e("lrcPosition:" + lrcPosition + " finalPosition:" + finalPosition);
        recyclerView.smoothScrollToPosition(finalPosition);
    }

    // Picks the scroll target that keeps the highlighted line near the middle of the list
    private int calculateFinalLrcPosition() {
        if (lrcInfo == null) {
            return -1;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        lrcItemAdapter.setSelectedPosition(lrcPosition);

        int firstPosition = lrcPosition - visiableItemCount / 2;
        int endPosition = lrcPosition + visiableItemCount / 2;
        int finalPosition = endPosition;
        if (firstItemPosition > firstPosition) {
            finalPosition = firstPosition;
        }
        if (lastItemPosition < endPosition) {
            finalPosition = endPosition;
        }
        // Lines near the top give a negative start, such as 1 - 3 = -2, so the result is clamped
        // to 0.
        if (finalPosition < 0) {
            finalPosition = 0;
        }
        return finalPosition;
    }

    /**
     * Formats as minutes, seconds and hundredths; for example, 75432 ms gives 1 min, 15 s and 432
     * ms, which is cut to "43", giving 01:15:43.
     */
    private String formatDuration(int recordDuration) {
        int second = recordDuration / 1000;
        int mm = recordDuration % 1000;
        int min = second / 60;
        second = second % 60;
        String mmStr = String.format("%03d", mm);
        if (mmStr.length() > 2) {
            mmStr = mmStr.substring(0, 2);
        }
        return String.format("%02d:%02d:%s", min, second, mmStr);
    }

    /**
     * Two nulls count as the same and one null counts as different. Otherwise the ids, compared
     * with equals, and the start offsets must both match.
     */
    private boolean isSameBgm(BgmInfo bgmInfo, BgmInfo bgmInfo1) {
        boolean isSame = true;
        if (bgmInfo == null && bgmInfo1 == null) {
            return true;
        } else if (bgmInfo == null && bgmInfo1 != null) {
            return false;
        } else if (bgmInfo1 == null && bgmInfo != null) {
            return false;
        } else if (!bgmInfo.id.equals(bgmInfo1.id)) {
            isSame = false;
        } else if (bgmInfo.bgmStartTime != bgmInfo1.bgmStartTime) {
            isSame = false;
        }
        return isSame;
    }
}
