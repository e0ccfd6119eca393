/*
 * Records the user's voice into a WAV file while optional background music plays and optional
 * lyrics scroll in step with the elapsed time. The record button moves a three-value state through
 * Initial, Recording and Paused, and each step updates the UI before calling the recorder and the
 * app-wide BGM player. While recording, a 50 ms main-thread poll sums the closed segment lengths
 * and the open segment to drive the duration label and the lyric highlight. When paused, tapping a
 * timed lyric line plays that slice of the cached song. Completing the take hands the file, audio
 * config and BGM choice to SaveMusicActivity.
 */
package com.zenlavex.rocket.ui.activity.anfu_music;

import android.app.Activity;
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

public class CreateMusicActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.btn_edit_lrc)
    View btn_edit_lrc;

    @BindView(R.id.btn_complete)
    TextView btn_complete;

    @BindView(R.id.seekbar_bgm_volume)
    SeekBar seekbar_bgm_volume;

    @BindView(R.id.layout_record)
    View layout_record;

    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.tv_record_duration)
    TextView tv_record_duration;

    @BindView(R.id.btn_record)
    Button btn_record;

    @BindView(R.id.btn_select_bgm)
    TextView btn_select_bgm;

    @BindView(R.id.btn_change_bgm)
    TextView btn_change_bgm;

    @BindView(R.id.layout_add_lrc)
    View layout_add_lrc;

    @BindView(R.id.layout_lrc)
    View layout_lrc;

    @BindView(R.id.tv_lrc_tip)
    TextView tv_lrc_tip;

    @BindView(R.id.btn_preview)
    ImageView btn_preview;

    private String recordWavFilePath;

    /**
     * Values of the state field; buttonAction moves only Initial to Recording, Recording to Paused
     * and Paused to Recording.
     */
    private final int State_Initial = 0;
    private final int State_Recording = 1;
    private final int State_Paused = 2;

    AWAudioRecorder audioRecorder;

    LrcItemAdapter lrcItemAdapter;

    private boolean previewPlaying = false;

    int state = State_Initial;

    /**
     * Heights in dp for layout_record, turned into pixels in updateBgmUI by multiplying by screen
     * density: at density 3 they become 900 px without BGM and 1020 px with it.
     */
    int NoBGMHeight = 300;
    int BGMHeight = 340;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_music;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        setTitleBarDark();
        setLeftIcon(R.drawable.icon_back_new_dark);
        layout_lrc.setVisibility(View.INVISIBLE);
        layout_add_lrc.setVisibility(View.VISIBLE);
        btn_edit_lrc.setVisibility(View.INVISIBLE);

        lrcItemAdapter = new LrcItemAdapter(null);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this));
        lrcItemAdapter.bindToRecyclerView(recyclerView);
        lrcItemAdapter.setOnItemClickListener(this);

        // Posted so it runs after layout, when the list has a real height. With a 600 px list and
        // 30 dp lines at density 2 (60 px), visiableItemCount is 10.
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
                // Before recording starts the value is only read from the bar, in initData and
                // startRecording. After that, dragging applies it live, so progress 50 of max 100
                // sets volume 0.5.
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

        updateRecordState(state);
        updateBgmUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the settings screen checks the permissions
        // again.
        checkPermission();
    }

    @Override
    protected void initData() {
        audioRecorder = new AWAudioRecorder();
        audioRecorder.setAudioConfig(AudioConfigFactory.createDefaultConfig());
        float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
        MyApp.getInstance().getBgmPlayer().setVolume(volume);
    }

    private void checkPermission() {
        boolean microPhoneGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE));
        boolean storageGranted = PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.STORAGE));
        if (!microPhoneGranted || !storageGranted) {
            PermissionUtils.permission(PermissionConstants.MICROPHONE, PermissionConstants.STORAGE).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    LogUtils.e(" onGranted MICROPHONE");
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    // A plain denial asks again by recursion. A permanent denial shows a toast and
                    // opens the app settings, since the system dialog can no longer be shown.
                    if (!permissionsDeniedForever.isEmpty()) {
                        LogUtils.e("MICROPHONE被永久禁止");
                        MyToastUtils.show(getString(R.string.permission_microphone_required));
                        PermissionUtils.launchAppDetailsSettings();
                    } else {
                        LogUtils.e("MICROPHONE被禁止");
                        checkPermission();
                    }
                }
            }).request();
        }
    }

    /**
     * The parameter shadows the state field; this only changes the status text, button images and
     * the visibility of preview and complete, which appear only in Paused.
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

    @OnClick({R.id.btn_record, R.id.btn_select_bgm, R.id.btn_change_bgm, R.id.layout_add_lrc, R.id.btn_edit_lrc, R.id.btn_preview, R.id.btn_complete})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                buttonAction();
                break;
            case R.id.btn_change_bgm:
            case R.id.btn_select_bgm:
                // Set only when the chosen BGM differs by id or start time, and kept across later
                // dialog opens. resumeRecording consumes it and clears it.
                float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
                // The dialog gets the current volume and selection, and its callback replaces
                // selectedBgmInfo. Only updateBgmUI reacts at once; the player is touched later,
                // in startRecording or resumeRecording.
                new SeletBgmDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setVolume(volume)
                        .setSelectedBgmInfo(selectedBgmInfo)
                        .setListener(new SeletBgmDialog.OnListener() {
                            @Override
                            public void onSelect(BgmInfo bgmInfo) {
                                ViseLog.e(selectedBgmInfo);
                                ViseLog.e(bgmInfo);
                                if (!isSameBgm(bgmInfo,selectedBgmInfo)) {
                                    bgmChanged = true;
                                }
                                ViseLog.e("bgmChanged:" + bgmChanged);
                                selectedBgmInfo = bgmInfo;
                                updateBgmUI();
                            }
                        }).create().show();
                break;
            case R.id.layout_add_lrc:
                // A fresh selection with no extras; its result goes to handleResult, just like the
                // edit path below.
                Intent intent = new Intent(this, SelectLrcActivity.class);
                startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.btn_edit_lrc:
                // Editing passes whichever of the structured lyrics and the plain text are set, so
                // the selector receives the current lyrics.
                Intent intent2 = new Intent(this, SelectLrcActivity.class);
                if (lrcContent != null) {
                    intent2.putExtra("LrcContent", lrcContent);
                }
                if (lrcInfo != null) {
                    intent2.putExtra("LrcInfo", lrcInfo);
                }
                startActivityForResult(intent2, new BaseActivity.ActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        handleResult(resultCode, data);
                    }
                });
                break;
            case R.id.btn_preview:
                // Only swaps the play and pause icons and flips previewPlaying.
                if (previewPlaying) {
                    btn_preview.setImageResource(R.drawable.icon_btn_play);
                } else {
                    btn_preview.setImageResource(R.drawable.icon_btn_pause);
                }
                previewPlaying = !previewPlaying;
                break;
            case R.id.btn_complete:
                // The complete button is visible only in Paused, so recording always ends from a
                // paused take.
                stopRecording();
                break;
        }
    }

    private void updateBgmUI() {
        // With no BGM the BGM panel is hidden and the record area shrinks to the shorter height.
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
        // Reads the state field, so buttonAction must set the new state before calling any method
        // that runs this. BGM cannot be picked while the recorder is running.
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

    LrcInfo lrcInfo;
    BgmInfo selectedBgmInfo;
    String lrcContent;

    /**
     * A non-OK result leaves the current lyrics untouched. An OK result first clears both sources,
     * so only what the selector returned remains.
     */
    private void handleResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            lrcInfo = null;
            lrcContent = null;
            tv_lrc_tip.setVisibility(View.INVISIBLE);
            lrcInfo = (LrcInfo) data.getSerializableExtra("LrcInfo");
            if (lrcInfo != null) {
                layout_lrc.setVisibility(View.VISIBLE);
                layout_add_lrc.setVisibility(View.INVISIBLE);

                // Structured lyrics also start caching their song through cacheMusic, so paused
                // line taps in onItemClick can play from it.
                List<LrcItem> lrcItemList = LrcDecode.decode(lrcInfo);
                lrcItemAdapter.setNewData(lrcItemList);

                btn_edit_lrc.setVisibility(View.VISIBLE);

                tv_lrc_tip.setVisibility(View.VISIBLE);
                cacheMusic(lrcInfo.music_url);
            }

            // Read after LrcInfo, so when both come back the list shows the lines decoded from the
            // plain text. lrcInfo still stays set, and the live scrolling in
            // recordProgressRunnable and calculateFinalLrcPosition depends on it being non-null.
            lrcContent = data.getStringExtra("LrcContent");
            if (lrcContent != null) {
                layout_lrc.setVisibility(View.VISIBLE);
                layout_add_lrc.setVisibility(View.INVISIBLE);
                List<LrcItem> list = LrcDecode.decode(lrcContent);
                lrcItemAdapter.setNewData(list);
                btn_edit_lrc.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Lyric taps preview only while paused, so they cannot overlap the recording.
        if (state != State_Paused) return;

        LrcItem lrcItem = (LrcItem) lrcItemAdapter.getItem(position);
        if (lrcItem.isHaveTimeFlag()) {
            ViseLog.e(" 点击 歌词：" + lrcItem.getContent());
            // Plays from this line's time to the next line's time, or to the song's end for the
            // last line. A line at 12000 ms followed by one at 15500 ms plays 3.5 s, then
            // rangeRunnable pauses it.
            int musicPosition = lrcItem.getTimePosition();
            MyApp.getInstance().getLrcCachePlayer().setVolume(1);
            MyApp.getInstance().getLrcCachePlayer().seekToPlaying(musicPosition);

            if (position < (lrcItemAdapter.getData().size() - 1)) {
                endPosition = lrcItemAdapter.getData().get(position + 1).getTimePosition();
            } else {
                endPosition = MyApp.getInstance().getLrcCachePlayer().getDuration();
            }
            // Cancels any earlier range poll first, so a new tap replaces the old end point and
            // does not start a second poll.
            handler.removeCallbacks(rangeRunnable);
            handler.post(rangeRunnable);
        }
    }

    private void buttonAction() {
        switch (state) {
            case State_Initial:
                // The state is set before the UI update and the action because startRecording,
                // pauseRecording and resumeRecording call updateBgmUI, and recordProgressRunnable
                // only reposts itself while state is Recording.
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

    boolean bgmChanged;

    private void startRecording() {
        // A new take starts with a new time-named file path, no closed segments and a fresh
        // segment start.
        bgmChanged = false;
        recordWavFilePath = MConfig.getRecordWavFilePathByNowTime(this);
        audioRecorder.startRecord(recordWavFilePath);
        updateBgmUI();
        tv_lrc_tip.setVisibility(View.INVISIBLE);
        recordDurations.clear();
        startTime = System.currentTimeMillis();

        // BGM begins at the chosen start offset, and the volume is set from the bar before
        // playback.
        if (selectedBgmInfo != null) {
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            MyApp.getInstance().getBgmPlayer().startPlay(selectedBgmInfo.music_url);
            MyApp.getInstance().getBgmPlayer().seekToPlaying(selectedBgmInfo.bgmStartTime);
        }
        handler.removeCallbacks(recordProgressRunnable);
        handler.post(recordProgressRunnable);
    }

    private void pauseRecording() {
        audioRecorder.pause();
        updateBgmUI();
        // Both shared players are paused, including a lyric preview that may be playing. The poll
        // stops by itself because state is no longer Recording.
        MyApp.getInstance().getBgmPlayer().pause();
        MyApp.getInstance().getLrcCachePlayer().pause();
        tv_lrc_tip.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.VISIBLE);
        // Closes the current segment. A 4000 ms take, a pause, then 2500 ms more leaves the list
        // holding 4000 and 2500.
        recordDurations.add(System.currentTimeMillis() - startTime);
    }

    private void resumeRecording() {
        audioRecorder.resume();
        updateBgmUI();
        if (selectedBgmInfo != null) {
            float volume = seekbar_bgm_volume.getProgress() * 1.0f / seekbar_bgm_volume.getMax();
            MyApp.getInstance().getBgmPlayer().setVolume(volume);
            // A BGM picked during the pause restarts at its start offset; otherwise playback
            // continues where it paused.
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
        recyclerView.scrollToPosition(finalPosition);
        tv_lrc_tip.setVisibility(View.INVISIBLE);

        // A new segment start, so the paused interval is never counted in the total.
        startTime = System.currentTimeMillis();
        handler.removeCallbacks(recordProgressRunnable);
        handler.post(recordProgressRunnable);
    }

    private void stopRecording() {
        // The listener is set before stop so the result callback is in place when the recorder
        // finishes. Only that callback opens the save screen, with the WAV path and the recorder's
        // audio config. shouldMix supplies no frame list.
        audioRecorder.setRecordResultListener(new AWAudioRecorder.RecordEventListener() {
            @Override
            public void onRecordResult(File result) {
                Intent intent = new Intent(getActivity(), SaveMusicActivity.class);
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
        handler.removeCallbacks(recordProgressRunnable);
        MyApp.getInstance().getBgmPlayer().stop();
        MyApp.getInstance().getLrcCachePlayer().stop();
    }

    /**
     * On the main looper because both runnables update views and query the shared players.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lengths in ms of the closed recording segments; cleared by startRecording and appended by
     * pauseRecording.
     */
    List<Long> recordDurations = new ArrayList<>();

    /**
     * Wall-clock ms when the open segment began.
     */
    long startTime;

    Runnable recordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == State_Recording) {
                int recordDuration = getTotalRecordDuration();
                tv_record_duration.setText(formatDuration(recordDuration));
                if (lrcInfo != null) {
                    updateLrcView(recordDuration);
                }
                // Reposts itself every 50 ms only while recording, so a pause ends the loop
                // without removing the callback.
                handler.postDelayed(recordProgressRunnable, 50);
            }
        }
    };

    private int getTotalRecordDuration() {
        // Open segment plus closed ones: segments of 4000 and 2500 ms and 1200 ms since resume
        // give 7700 ms.
        long recordDuration = System.currentTimeMillis() - startTime;
        for (long duration : recordDurations) {
            recordDuration += duration;
        }
        return (int) recordDuration;
    }

    private void cacheMusic(String music_url) {
        // The cache check is only logged; startCache is called either way.
        boolean isCached = MediaPlayerCacheUtils.getInstance().isCached(music_url);
        ViseLog.e("isCached:" + isCached);
        MyApp.getInstance().getLrcCachePlayer().startCache(music_url);
    }

    /**
     * lrcPosition is the highlighted line, lastFinalPosition the row the list last scrolled
     * toward, and visiableItemCount the number of lines measured in initView.
     */
    int lrcPosition;
    int lastFinalPosition;
    int visiableItemCount;

    /**
     * @param recordDuration 录制到的时长
     */
    private void updateLrcView(long recordDuration) {
        int position = 0;
        List<LrcItem> lrcItemList = lrcItemAdapter.getData();

        if (lrcItemList != null) {
            final int size = lrcItemList.size();
            for (int i = 0; i < size; i++) {
                LrcItem lrcItem = lrcItemList.get(i);
                int startTime = lrcItem.getTimePosition();
                if (recordDuration > startTime) {
                    if (i < size - 1) {
                        int endTime = lrcItemList.get(i + 1).getTimePosition();
                        if (recordDuration < endTime) {
                            position = i;
                            break;
                        }
                    } else {
                        position = i;
                    }
                }
            }
            ViseLog.e(lrcItemList.get(position));
            // The scroll target is recomputed only when the line changes, but the smooth scroll is
            // requested on every poll tick.
            if (position != lrcPosition) {
                lrcPosition = position;
                lastFinalPosition = calculateFinalLrcPosition();
            }
            ViseLog.e("lrcPosition:" + lrcPosition + " finalPosition:" + lastFinalPosition);
            recyclerView.smoothScrollToPosition(lastFinalPosition);
        }
    }

    /**
     * Highlights lrcPosition and picks a row that keeps it near the middle. It returns -1 when no
     * structured lyrics are loaded.
     */
    private int calculateFinalLrcPosition() {
        if (lrcInfo == null) return -1;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        ViseLog.e("firstItemPosition:" + firstItemPosition + " lastItemPosition:" + lastItemPosition + " lrcPosition：" + lrcPosition + " visiableItemCount：" + visiableItemCount);

        lrcItemAdapter.setSelectedPosition(lrcPosition);

        // This local endPosition is separate from the field used by rangeRunnable. With
        // lrcPosition 8 and 10 visible lines, the window is 3 to 13. A first visible row of 5
        // alone gives 3 (scroll up), and a last visible row below 13 gives 13. The default is 13,
        // and negative results clamp to 0.
        int firstPosition = lrcPosition - visiableItemCount / 2;
        int endPosition = lrcPosition + visiableItemCount / 2;
        int finalPosition = endPosition;
        if (firstItemPosition > firstPosition) {
            finalPosition = firstPosition;
        }
        if (lastItemPosition < endPosition) {
            finalPosition = endPosition;
        }
        if (finalPosition < 0) {
            finalPosition = 0;
        }
        return finalPosition;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players belong to the app instance, not this screen, so they are stopped here or
        // they would keep playing after it closes.
        if (MyApp.getInstance().getLrcCachePlayer() != null) {
            MyApp.getInstance().getLrcCachePlayer().stop();
        }
        if (MyApp.getInstance().getBgmPlayer() != null) {
            MyApp.getInstance().getBgmPlayer().stop();
        }
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        // Drops the pending poll and range callbacks so they cannot run against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    }

    private String formatDuration(int recordDuration) {
        // Formats as minutes, seconds and hundredths: 75432 ms becomes second 75 and ms 432, then
        // minute 1 and second 15, giving "01:15:43". Millis padded to three digits keep their
        // first two.
        int second = recordDuration / 1000;
        int millisecond = recordDuration % 1000;
        int minute = second / 60;
        second = second % 60;

        String strMill = String.format("%03d", millisecond);
        if (strMill.length() > 2) {
            strMill = strMill.substring(0, 2);
        }
        return String.format("%02d:%02d:%s", minute, second, strMill);
    }

    /**
     * Player time in ms at which the lyric preview stops; set by onItemClick.
     */
    int endPosition = 0;

    private Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {
            int currentPosition = MyApp.getInstance().getLrcCachePlayer().getCurrentPosition();
            // Polls every 50 ms and pauses the lyric player once it reaches the end of the tapped
            // line, which ends the loop.
            if (currentPosition >= endPosition) {
                MyApp.getInstance().getLrcCachePlayer().pause();
            } else {
                handler.postDelayed(rangeRunnable, 50);
            }
        }
    };

    /**
     * Two nulls count as the same and a single null as different. Otherwise both id and start
     * offset must match, so the same track with a start of 10000 ms and then 20000 ms counts as
     * changed and restarts in resumeRecording.
     */
    private boolean isSameBgm(BgmInfo bgmInfo1, BgmInfo  bgmInfo2) {
        boolean result = true;
        if (bgmInfo1 == null && bgmInfo2 == null) {
            return true;
        } else if (bgmInfo1 == null && bgmInfo2 != null) {
            return false;
        } else if (bgmInfo2 == null && bgmInfo1 != null) {
            return false;
        } else {
            if (!bgmInfo1.id.equals(bgmInfo2.id)) {
                result = false;
            } else if (bgmInfo1.bgmStartTime != bgmInfo2.bgmStartTime) {
                result = false;
            }
            return result;
        }
    }
}
