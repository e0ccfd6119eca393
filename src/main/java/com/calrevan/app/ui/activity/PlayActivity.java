/*
 * Full-screen player that mirrors the shared PlayManager's state and sends the user's actions back
 * to it. The activity registers itself as a status listener in initView and removes itself in
 * onDestroy. Each listener callback moves its work onto the UI thread, where it updates the play
 * button, rotating cover animation, progress, timer, repeat icon and artwork. Clicks call
 * PlayManager operations, showing a loading state until the operation's callback fires. The intent
 * extra "PlayStyleYellow" chooses between two layouts and seek bars. playtype 1 plays on the phone
 * through musicPlayer and playtype 2 plays on the device, and seeking, volume and progress all
 * branch on it.
 */
package com.calrevan.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vise.log.ViseLog;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.CurrentPlayMusicInfo;
import com.calrevan.app.bean.PlayStateInfo;
import com.calrevan.app.bean.animation.PlayingAnimation;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.dialog.PlayClockDialog;
import com.calrevan.app.ui.dialog.PlayListDialog;
import com.calrevan.app.ui.dialog.VolumeDialog;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.base.BaseDialog;
import com.calrevan.image.ImageLoader;

import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements PlayStatusListener so PlayManager can push duration, state, timer, progress and track
 * changes into this screen.
 */
public final class PlayActivity extends MyActivity implements PlayManager.PlayStatusListener {

    @BindView(R.id.iv_bg)
    ImageView iv_bg;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.iv_head_koudai)
    ImageView iv_head_koudai;
    @BindView(R.id.layout_gf)
    View layout_gf;
    @BindView(R.id.layout_koudai)
    View layout_koudai;
    @BindView(R.id.tv_duration)
    TextView tv_duration;
    @BindView(R.id.tv_create_time)
    TextView tv_create_time;
    @BindView(R.id.iv_clock)
    ImageView iv_clock;
    @BindView(R.id.tv_clock)
    TextView tv_clock;
    @BindView(R.id.layout_volume)
    View layout_volume;
    @BindView(R.id.tv_playing_progress)
    TextView tv_playing_progress;
    @BindView(R.id.iv_queue)
    ImageView iv_queue;
    @BindView(R.id.iv_playtype)
    ImageView iv_playtype;
    @BindView(R.id.tv_playtype)
    TextView tv_playtype;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.btn_play)
    ImageView btn_play;
    /**
     * Not bound by ButterKnife, because initView assigns one of two seek bars depending on the
     * style; it stays null until then.
     */
    SeekBar seekbar_progress;
    /**
     * Kept alongside the dialog so that onShow and onDismiss can be forwarded to the same builder
     * every time the reused dialog is shown or closed.
     */
    PlayListDialog.Builder builder;
    private PlayManager playManager;
    BaseDialog playListDialog;
    /**
     * Rotates the cover image; created in initData and ended and nulled in onDestroy.
     */
    PlayingAnimation playingAnimation;
    //黄色风格界面
    boolean isYellowStyle = false;

    @Override
    protected void onDestroy() {
        // Unregistering stops PlayManager from calling into a destroyed activity; nulling the
        // animation makes the null check in onPlayListFinish skip it afterwards.
        super.onDestroy();
        playManager.removePlayStatusListener(this);
        if (playingAnimation != null) {
            playingAnimation.end();
            playingAnimation = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play;
    }

    @Override
    protected void initView() {
        AlphaHelper.setPressAlpha(btn_play);
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_clock));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_volume));
        AlphaHelper.setPressAlpha(findViewById(R.id.layout_playtype));
        AlphaHelper.setPressAlpha(findViewById(R.id.iv_queue));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_previous));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_next));
        AlphaHelper.setPressAlpha(findViewById(R.id.iv_list));
        // The manager belongs to the app's main service, so playback state outlives this screen;
        // initData and every handler depend on this assignment.
        playManager = MyApp.getInstance().mainService.playManager;
        playManager.addPlayStatusListener(this);
        setLeftIcon(R.drawable.icon_back_new_white);
        setTitleBarTransparent();

        setStatusBarTransparent();
        isYellowStyle = getIntent().getBooleanExtra("PlayStyleYellow", false);
        boolean needHideKoudaiInfo = getIntent().getBooleanExtra("NeedHideKoudaiInfo", false);
        // INVISIBLE rather than GONE, so the hidden info views still hold their place in the
        // layout.
        if (needHideKoudaiInfo) {
            findViewById(R.id.view_koudai_info1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_koudai_info2).setVisibility(View.INVISIBLE);
        }
        // Exactly one seek bar stays visible and gets the listener below; the other is hidden so
        // that it cannot be dragged without effect.
        if (isYellowStyle) {
            layout_koudai.setVisibility(View.VISIBLE);
            layout_gf.setVisibility(View.GONE);
            seekbar_progress = findViewById(R.id.seekbar_progress_koudai);
            findViewById(R.id.seekbar_progress).setVisibility(View.GONE);
        } else {
            layout_koudai.setVisibility(View.GONE);
            layout_gf.setVisibility(View.VISIBLE);
            seekbar_progress = findViewById(R.id.seekbar_progress);
            findViewById(R.id.seekbar_progress_koudai).setVisibility(View.GONE);
        }
        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Acts only when the drag is released. In phone mode the bar's fraction is applied
                // to the player's duration: progress 50 of max 100 with a duration of 200000 seeks
                // to 100000.
                if (playManager.playStateInfo.playtype == 1) {
                    float proportion = seekBar.getProgress() * 1.0f / seekBar.getMax();
                    playManager.musicPlayer.seekToPlaying((int) (playManager.musicPlayer.getDuration() * proportion));

                    // A seek while stopped or paused also starts playback, so the jump is audible
                    // at once.
                    if (playManager.playStateInfo.playstatus != PlayManager.PlayStatus_Start && playManager.playStateInfo.playstatus != PlayManager.PlayStatus_Resume) {
                        playManager.changePlayingStatus(PlayManager.PlayStatus_Start);
                    }
                } else if (playManager.playStateInfo.playtype == 2) {
                    float proportion = seekBar.getProgress() * 1.0f / seekBar.getMax();
                    int seek = (int) (playManager.musicPlayer.getDuration() * proportion / 1000);
                    playManager.seekOnDevice(seek);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Built here, after views are bound, because it wraps iv_head.
        playingAnimation = new PlayingAnimation(iv_head, 20 * 1000);

        boolean isPlaylist = getIntent().getBooleanExtra("AddMusicToPlayList", false);
        // When opened to add music, the state and play list are initialised first, and the list
        // dialog is opened on the UI thread once that completes.
        if (isPlaylist) {
            playManager.initStateAndPlayList(true, new PlayManager.OperateInitCallback() {
                @Override
                public void complete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPlayList(true);
                        }
                    });
                }
            });
        } else {
            // Otherwise the manager resumes and the device state is fetched, if one applies.
            playManager.onResume();
            refreshPlayState();
        }
    }

    /**
     * 刷新播放状态(获取设备状态)
     */
    private void refreshPlayState() {
        // Returns quietly if the manager or its state is not ready yet.
        if (playManager == null || playManager.playStateInfo == null) {
            return;
        }
        // Only device playback needs a state query; phone playback state is already local.
        if (playManager.playStateInfo.playtype == 2) {
            playManager.getAndRefreshPlayState();
        }
    }

    @OnClick({R.id.btn_previous, R.id.btn_play, R.id.btn_next, R.id.iv_list, R.id.iv_queue, R.id.layout_playtype, R.id.layout_clock, R.id.layout_volume})
    @Override
    public void onClick(View view) {
        // Drops taps that arrive too soon after the previous one, so an operation is not sent
        // twice.
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_previous: {
                //上一首
                showLoading();
                // The loading view stays up until the manager reports completion; showComplete is
                // posted to the UI thread.
                playManager.playPrevious(new PlayManager.OperateNextOrPreviousCallback() {
                    @Override
                    public void complete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });

                break;
            }
            case R.id.btn_play: {
                //暂停和播放
                int status = playManager.playStateInfo.playstatus;
                // Status mapping, matching the icons in updatePlayingStatusUI: 0 becomes 1, the
                // playing states 1 and 3 become 2, and the paused state 2 becomes 3. Any other
                // value sends 0.
                int newStatus = 0;
                if (status == 0) {
                    newStatus = 1;
                } else if (status == 1 || status == 3) {
                    newStatus = 2;
                } else if (status == 2) {
                    newStatus = 3;
                }
                showLoading();
                playManager.changePlayingStatus(newStatus, new PlayManager.OperateChangePlayStatusCallback() {
                    @Override
                    public void complete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
                break;
            }
            case R.id.btn_next: {
                //下一首
                showLoading();
                playManager.playNext(new PlayManager.OperateNextOrPreviousCallback() {
                    @Override
                    public void complete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });
                break;
            }
            case R.id.iv_list: {
                //播放列表
                showPlayList(true);
                break;
            }
            case R.id.iv_queue: {
                //播放方式
                int repeatType = playManager.playStateInfo.playrepeattype + 1;
                if (repeatType > 4) {
                    repeatType = 1;
                }
                playManager.changeRepeatType(repeatType, new PlayManager.OperateChangeRepeatTypeCallback() {
                    @Override
                    public void complete() {
                        // The toast reads the mode stored in the manager after completion, not the
                        // requested one; any value outside 1–4 shows an empty tip.
                        String tips = "";
                        switch (playManager.playStateInfo.playrepeattype) {
                            case 1:
                                tips = "已切换成单次播放";
                                break;
                            case 2:
                                tips = "已切换成单曲循环";
                                break;
                            case 3:
                                tips = "已切换成顺序播放";
                                break;
                            case 4:
                                tips = "已切换成随机播放";
                                break;
                        }
                        MyToastUtils.showPlayToast(tips);
                    }
                });
                break;
            }
            case R.id.layout_clock: {
                //定时器设置
                new PlayClockDialog.Builder(this).setSelectedMinute(playManager.playStateInfo.lefttime).setListener(new PlayClockDialog.OnListener() {
                    @Override
                    public void onConfirm(int minute, String name) {
                        playManager.changeLeftTime(minute, name);
                    }
                }).create().show();
                break;
            }
            case R.id.layout_playtype: {
                //手机和设备播放类型
                if (playManager.playStateInfo == null) {
                    return;
                }
                int changeType = 0;
                // Toggles between phone (1) and device (2); any non-1 type counts as device and
                // switches to phone.
                if (playManager.playStateInfo.playtype == 1) {
                    //当前手机播放，设为设备播放
                    changeType = 2;
                    ViseLog.e("本地播放，设为设备播放");
                } else {
                    //设备播放，设为本地播放
                    changeType = 1;
                    ViseLog.e("设备播放，设为本地播放");
                }
                showLoading();
                ViseLog.e("changePlayType 1111111 ");
                playManager.changePlayType(changeType, true, new PlayManager.OperateChangeTypeCallback() {
                    @Override
                    public void complete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                });

                break;
            }
            case R.id.layout_volume: {
                //音量设置
                int volume = 0;
                // The phone volume is held as 0–1 and scaled to the dialog's 0–100, so 0.35 opens
                // at 35; device volume is read as stored in other_volume.
                if (playManager.playStateInfo.playtype == 1) {
                    volume = (int) (playManager.musicPlayer.getLastVolume() * 100);
                } else {
                    volume = playManager.playStateInfo.other_volume;
                }
                VolumeDialog.Builder builder = new VolumeDialog.Builder(this, isYellowStyle).setVolume(volume).setListener(new VolumeDialog.OnListener() {
                    @Override
                    public void onVolumeChanged(int volume) {
                        if (playManager.playStateInfo.playtype == 1) {
                            //调节本地音量
                            float volume0_to1 = (float) volume / 100;
                            ViseLog.e("调节本地音量:" + volume0_to1);
                            playManager.musicPlayer.setVolume(volume0_to1);
                        } else {
                            //调节设备音量
                            sendSettingToDevice("other_volume", volume + "", null);
                        }
                    }
                });
                builder.create().show();
                break;
            }
        }
    }

    //显示播放列表
    private void showPlayList(boolean showCurrent) {
        // Avoids showing a dialog on an activity that is closing, for example when the init
        // callback arrives late.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once and reused, so showCurrent only takes effect on the first call.
        if (playListDialog == null) {
            builder = new PlayListDialog.Builder(this, playManager, isYellowStyle, showCurrent);
            playListDialog = builder.addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    builder.onDismiss();
                }
            }).create();
        }
        // onShow runs before each display so the reused builder can refresh its contents.
        builder.onShow();
        playListDialog.show();
    }

    //根据播放状态更新播放按钮和动画
    private void updatePlayingStatusUI(int playstatus) {
        // States 0 and 2 pause the rotation and show the start icon; states 1 and 3 run it and
        // show the pause icon. Any other value leaves the UI as it is.
        switch (playstatus) {
            case 0:
                playingAnimation.pause();
                if (isYellowStyle) {
                    btn_play.setImageResource(R.drawable.icon_play_start_koudai);
                } else {
                    btn_play.setImageResource(R.drawable.icon_play_start);
                }
                break;
            case 1:
                startPlayingAnimation();
                if (isYellowStyle) {
                    btn_play.setImageResource(R.drawable.icon_play_pause_koudai);
                } else {
                    btn_play.setImageResource(R.drawable.icon_play_pause);
                }
                break;
            case 2:
                playingAnimation.pause();
                if (isYellowStyle) {
                    btn_play.setImageResource(R.drawable.icon_play_start_koudai);
                } else {
                    btn_play.setImageResource(R.drawable.icon_play_start);
                }
                break;
            case 3:
                startPlayingAnimation();
                if (isYellowStyle) {
                    btn_play.setImageResource(R.drawable.icon_play_pause_koudai);
                } else {
                    btn_play.setImageResource(R.drawable.icon_play_pause);
                }
                break;
        }
    }

    //更新音乐信息
    private void updateMusicInfoUI(CurrentPlayMusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        ViseLog.e(musicInfo);
        // A null title keeps the previous text rather than clearing it.
        if (musicInfo.juheAudioTitle != null) {
            tv_title.setText(musicInfo.juheAudioTitle);
        }

        if (isYellowStyle) {
            // The yellow style shows cate_name inside 《》 and puts the cover in its own image view;
            // the other style shows the creation time instead.
            tv_create_time.setText("《" + musicInfo.cate_name + "》");
            if (musicInfo.juheHeaderUrl != null) {
                //高斯模糊
                String header = EncodeUtils.urlDecode(musicInfo.juheHeaderUrl);
                ImageLoader.with(this).load(header).error(null).placeholder(null).into(iv_head_koudai);

                RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new BlurTransformation(25, 3));
                Glide.with(this).load(header).apply(bitmapTransform).into(iv_bg);
            }
        } else {
            // created_at is multiplied by 1000L into milliseconds; the long literal prevents int
            // overflow for epoch seconds.
            tv_create_time.setText(TimeUtils.millis2String(musicInfo.created_at * 1000L, "yyyy-MM-dd HH:mm:ss"));
            if (musicInfo.juheHeaderUrl != null) {
                //高斯模糊
                String header = EncodeUtils.urlDecode(musicInfo.juheHeaderUrl);
                ImageLoader.with(this).load(header).error(null).placeholder(null).into(iv_head);

                RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new BlurTransformation(25, 3));
                Glide.with(this).load(header).apply(bitmapTransform).into(iv_bg);
            }
        }

    }

    //更新播放方式 1单次播放 2单曲循环 3顺序播放 4随机播放
    private void updatePlayRepeatType(int playrepeattype) {
        // Values outside 1–4 keep the previous icon.
        switch (playrepeattype) {
            case 1:
                iv_queue.setImageResource(R.drawable.icon_play_single);
                break;
            case 2:
                iv_queue.setImageResource(R.drawable.icon_play_circulation_single);
                break;
            case 3:
                iv_queue.setImageResource(R.drawable.icon_play_queue);
                break;
            case 4:
                iv_queue.setImageResource(R.drawable.icon_play_random);
                break;
        }
    }

    //更新定时器状态
    private void updateLeftTimeUI(int usetime) {
        // The -1 test reads the manager's lefttime, not the argument. With a timer set, usetime of
        // 0 or less reads "ended", and otherwise shows remaining mm:ss, for example 125 gives
        // "02:05".
        if (playManager.playStateInfo.lefttime == -1) {
            tv_clock.setText("定时关闭");
            iv_clock.setImageResource(R.drawable.icon_clock_normal);
        } else {
            if (usetime <= 0) {
                tv_clock.setText("已结束");
            } else {
                tv_clock.setText(formatDuration(usetime));
            }
            iv_clock.setImageResource(R.drawable.icon_clock_checked);
        }
    }

    //更新播放类型
    private void updatePlayType(int playtype) {
        // The icon and label name the mode a tap switches to, so phone mode shows "device play".
        // The seek bar is enabled only in phone mode, and the volume button appears only in device
        // mode.
        if (playtype == 1) {
            //1手机播放
            iv_playtype.setImageResource(R.drawable.icon_device_play);
            tv_playtype.setText("设备播放");
            seekbar_progress.setEnabled(true);
            layout_volume.setVisibility(View.INVISIBLE);
        } else if (playtype == 2) {
            //2设备播放
            iv_playtype.setImageResource(R.drawable.icon_phone_play);
            tv_playtype.setText("手机播放");
            seekbar_progress.setEnabled(false);
            layout_volume.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshMusicDuration(final int totalTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // totalTime is in milliseconds, so 245000 shows "04:05".
                tv_duration.setText(formatDuration(totalTime / 1000));
            }
        });
    }

    @Override
    public void refreshPlayState(final PlayStateInfo playStateInfo) {
        // A null state is ignored; otherwise all four parts of the UI update together in one
        // UI-thread pass.
        if (playStateInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayingStatusUI(playStateInfo.playstatus);
                    updatePlayRepeatType(playStateInfo.playrepeattype);
                    updatePlayType(playStateInfo.playtype);
                    updateLeftTimeUI(playStateInfo.usetime);
                }
            });
        }
    }

    @Override
    public void refreshUseTime(final int usetime) {
        // Timer ticks update only the clock text and icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLeftTimeUI(usetime);
            }
        });
    }

    @Override
    public void refreshPlayProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progress is a fraction: 0.25 on a bar with max 1000 sets 250. At exactly 1 the
                // full duration is shown, because the current position may no longer be valid. A
                // negative position shows 00:00.
                if (playManager.playStateInfo != null) {
                    if (playManager.playStateInfo.playtype == 1) {
                        seekbar_progress.setProgress((int) (seekbar_progress.getMax() * progress));
                        //手机播放
                        if (progress == 1) {
                            tv_playing_progress.setText(formatDuration(playManager.musicPlayer.getDuration() / 1000));
                        } else {
                            int currentPosition = playManager.musicPlayer.getCurrentPosition();
                            if (currentPosition >= 0) {
                                tv_playing_progress.setText(formatDuration(currentPosition / 1000));
                            } else {
                                tv_playing_progress.setText(formatDuration(0));
                            }

                        }
                    } else {
                        // In device mode the bar is left alone and the elapsed text resets to
                        // 00:00.
                        tv_playing_progress.setText(formatDuration(0));
                    }
                }
            }
        });
    }

    @Override
    public void refreshMusicInfo(final CurrentPlayMusicInfo musicInfo) {
        // A null track is ignored, so the current title and artwork stay.
        if (musicInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMusicInfoUI(musicInfo);
                }
            });
        }
    }

    @Override
    public void onPlayListFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only pauses the rotation at the end of the list; the check covers callbacks that
                // arrive after onDestroy.
                if (playingAnimation != null) {
                    playingAnimation.pause();
                }
            }
        });
    }

    private void startPlayingAnimation() {
        playingAnimation.start();
    }

    /**
     * Minutes are not capped at 59, so 3725 gives "62:05". Negative input clamps each part to
     * zero: -5 gives minute 0 and second -5→0, so "00:00".
     */
    private String formatDuration(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        if (second < 0) {
            second = 0;
        }
        if (minute < 0) {
            minute = 0;
        }
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public boolean needPlayFloating() {
        return false;
    }

    private void sendSettingToDevice(String settingType, String settingVal, String settingVal2) {
        // Convenience overload that sends no extra body map.
        sendSettingToDevice(settingType, settingVal, settingVal2, null);
    }

    private void sendSettingToDevice(final String settingType, final String settingVal, final String settingVal2, Map<String, String> bodyMap) {
        // The command targets the app's current device by its device_pid. Only a successful
        // other_volume send writes back the parsed value, so the next volume dialog opens at the
        // new level; failure and completion are ignored.
        SendCmdHelper sendCmdHelper = new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, settingType, settingVal, settingVal2, bodyMap);
        sendCmdHelper.setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void onSuccess() {
                if (settingType.equals("other_volume")) {
                    playManager.playStateInfo.other_volume = Integer.valueOf(settingVal);
                }
            }

            @Override
            public void failed(int sendMQTTStatus) {

            }

            @Override
            public void onComplete() {

            }
        }).send();
    }

}
