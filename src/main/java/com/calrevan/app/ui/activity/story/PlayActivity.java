/*
 * Drives a full-screen player whose controls act on the shared PlayManager taken from the app's
 * main service, for either phone playback (playtype 1) or device playback (playtype 2). initView
 * picks one of two layouts and seek bars from the "PlayStyleYellow" extra and registers this
 * activity as a PlayStatusListener. initData either builds the play list and opens the list
 * dialog, or resumes the manager. User taps call PlayManager operations, and the manager's refresh
 * callbacks post onto the UI thread to redraw the status, repeat mode, timer, progress and track
 * info. The listener is removed in onDestroy.
 */
package com.calrevan.app.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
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
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;
import com.calrevan.image.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

public final class PlayActivity extends MyActivity implements PlayManager.PlayStatusListener {

    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.iv_head_koudai)
    ImageView iv_head_koudai;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_create_time)
    TextView tv_create_time;
    @BindView(R.id.tv_duration)
    TextView tv_duration;
    @BindView(R.id.tv_playing_progress)
    TextView tv_playing_progress;
    @BindView(R.id.btn_play)
    ImageView btn_play;
    @BindView(R.id.tv_clock)
    TextView tv_clock;
    @BindView(R.id.iv_clock)
    ImageView iv_clock;
    @BindView(R.id.tv_playtype)
    TextView tv_playtype;
    @BindView(R.id.iv_playtype)
    ImageView iv_playtype;
    @BindView(R.id.layout_koudai)
    View layout_koudai;
    @BindView(R.id.layout_gf)
    View layout_gf;
    @BindView(R.id.iv_bg)
    ImageView iv_bg;
    @BindView(R.id.iv_queue)
    ImageView iv_queue;
    @BindView(R.id.layout_volume)
    View layout_volume;
    /**
     * Kept so the dismiss listener and later showPlayList calls can reach the same builder that
     * created playListDialog.
     */
    PlayListDialog.Builder builder;
    /**
     * Read once from the "PlayStyleYellow" extra; it chooses the layout, the seek bar, the button
     * icons and which head image the track info is drawn into.
     */
    boolean isYellowStyle;
    /**
     * One of two seek bars in the layout, chosen in initView by style; the other is hidden, so
     * every progress update and seek goes through this field.
     */
    SeekBar seekbar_progress;
    /**
     * Created lazily by showPlayList and then reused for every later open.
     */
    BaseDialog playListDialog;
    PlayingAnimation playingAnimation;
    private PlayManager playManager;
    /**
     * Lets onResume skip its refresh the first time, because initData has already resumed or
     * initialised the manager for that launch.
     */
    boolean firstResume = true;

    @Override
    public boolean needPlayFloating() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager, which outlives this screen, so later status
        // callbacks are not delivered to a destroyed activity.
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
        // playManager must be set here, before initData, onResume and any click handler read it.
        playManager = MyApp.getInstance().mainService.playManager;
        playManager.addPlayStatusListener(this);
        setLeftIcon(R.drawable.icon_back_new_white);
        setTitleBarTransparent();
        setStatusBarTransparent();
        isYellowStyle = getIntent().getBooleanExtra("PlayStyleYellow", false);
        // When set, both info views are made INVISIBLE, not GONE, so they keep their space in the
        // layout.
        boolean needHideKoudaiInfo = getIntent().getBooleanExtra("NeedHideKoudaiInfo", false);
        if (needHideKoudaiInfo) {
            findViewById(R.id.view_koudai_info1).setVisibility(View.INVISIBLE);
            findViewById(R.id.view_koudai_info2).setVisibility(View.INVISIBLE);
        }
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
        iv_head_koudai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayState();
            }
        });
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayState();
            }
        });
        // Seeking happens only when the drag ends, so intermediate positions send nothing to the
        // player or device.
        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //手机播放
                if (playManager.playStateInfo.playtype == 1) { //拖动进度条
                    // Turns the bar position into a fraction of the track, e.g. progress 25 of max
                    // 100 gives 0.25, and with a 200000 ms duration the phone player seeks to
                    // 50000.
                    float progress = (seekBar.getProgress() * 1.0f) / seekBar.getMax();
                    playManager.musicPlayer.seekToPlaying((int) (playManager.musicPlayer.getDuration() * progress));
                    // A seek while not in the start or resume status also starts playback, so
                    // dragging the bar on a paused track resumes it.
                    if (playManager.playStateInfo.playstatus != PlayManager.PlayStatus_Start
                        && playManager.playStateInfo.playstatus != PlayManager.PlayStatus_Resume) {
                        playManager.changePlayingStatus(PlayManager.PlayStatus_Start);
                    }
                } else if (playManager.playStateInfo.playtype == 2) { //设备播放
                    float progress = (seekBar.getProgress() * 1.0f) / seekBar.getMax();
                    // The device takes whole seconds, so the same 0.25 of 200000 ms becomes 50000
                    // / 1000 = 50 seconds, with the fraction cast away.
                    int startSecond = (int) (playManager.musicPlayer.getDuration() * progress / 1000);
                    playManager.seekOnDevice(startSecond);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Rotates iv_head; later status updates start or pause this one instance, and onDestroy
        // ends it.
        playingAnimation = new PlayingAnimation(iv_head, 20000);
        boolean addMusicToPlayList = getIntent().getBooleanExtra("AddMusicToPlayList", false);
        if (addMusicToPlayList) {
            // The list is shown only from the completion callback, so the dialog opens after the
            // manager has finished setting up state and list, and it is posted to the UI thread.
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
            // On this path refreshPlayState asks for a fresh state only in device mode; phone
            // state comes from the manager's own listener callbacks.
            playManager.onResume();
            refreshPlayState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            ViseLog.e("首次 resume");
        } else {
            ViseLog.e("非首次 resume");
            // Each return to this screen re-reads device state, since playback may have changed
            // while another screen was showing.
            refreshPlayState();
        }
    }

    private void refreshPlayState() {
        // Null checks cover a manager state that has not been set up yet; only device playback
        // (playtype 2) is re-queried.
        if (playManager != null && playManager.playStateInfo != null) {
            if (playManager.playStateInfo.playtype == 2) {
                playManager.getAndRefreshPlayState();
            }
        }
    }

    @Override
    @OnClick({R.id.layout_clock, R.id.layout_volume, R.id.layout_playtype, R.id.iv_queue, R.id.btn_previous,
            R.id.btn_play, R.id.btn_next, R.id.iv_list})
    public void onClick(View v) {
        // Repeated fast taps are dropped before any dialog is opened or command sent.
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.layout_clock:
                // The dialog opens on the current lefttime, and the chosen minutes and label go to
                // changeLeftTime.
                new PlayClockDialog.Builder(this)
                        .setSelectedMinute(playManager.playStateInfo.lefttime)
                        .setListener(new PlayClockDialog.OnListener() {
                            @Override
                            public void onConfirm(int minute, String title) {
                                playManager.changeLeftTime(minute, title);
                            }
                        })
                        .create()
                        .show()
                ;
                break;
            case R.id.btn_previous: //点击上一首
                // The loading view is dismissed from the completion callback on the UI thread; the
                // same pattern is used for next, play/pause and play-type changes.
                showLoading();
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
            case R.id.btn_next: //点击下一首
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
            case R.id.btn_play: //点击开始或暂停
                // Maps the current status to the target one: 0 to 1, 1 to 2, 2 to 3, 3 to 2. A
                // status outside 0 to 3 leaves the target at 0.
                int targetStatus = 0;
                switch (playManager.playStateInfo.playstatus) {
                    case 0:
                        targetStatus = 1;
                        break;
                    case 1:
                        targetStatus = 2;
                        break;
                    case 2:
                        targetStatus = 3;
                        break;
                    case 3:
                        targetStatus = 2;
                        break;
                }
                showLoading();
                playManager.changePlayingStatus(targetStatus, new PlayManager.OperateChangePlayStatusCallback() {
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
            case R.id.iv_queue: //点击切换播放列表类型
                // Steps through repeat modes 1 to 4 and wraps, so 4 becomes 1.
                int playrepeattype = playManager.playStateInfo.playrepeattype;
                playrepeattype++;
                if (playrepeattype > 4) {
                    playrepeattype = 1;
                }
                playManager.changeRepeatType(playrepeattype, new PlayManager.OperateChangeRepeatTypeCallback() {
                    @Override
                    public void complete() {
                        // The toast reads the manager's repeat type after the change, not the
                        // local value, so it reports what was actually applied.
                        String str = "";
                        switch (playManager.playStateInfo.playrepeattype) {
                            case 1:
                                str = "已切换成单次播放";
                                break;
                            case 2:
                                str = "已切换成单曲循环";
                                break;
                            case 3:
                                str = "已切换成顺序播放";
                                break;
                            case 4:
                                str = "已切换成随机播放";
                                break;
                        }
                        MyToastUtils.showPlayToast(str);
                    }
                });
                break;
            case R.id.iv_list: //点击显示播放列表
                showPlayList(true);
                break;
            case R.id.layout_volume:
                // Volume is shown on a 0 to 100 scale; in phone mode the player's last float
                // volume is scaled, e.g. 0.45 becomes 45.
                int oldVolume;
                if (playManager.playStateInfo.playtype == 1) {
                    oldVolume = (int) (playManager.musicPlayer.getLastVolume() * 100);
                } else {
                    oldVolume = playManager.playStateInfo.other_volume;
                }
                new VolumeDialog.Builder(this, isYellowStyle)
                        .setVolume(oldVolume)
                        .setListener(new VolumeDialog.OnListener() {
                            @Override
                            public void onVolumeChanged(int volume) {
                                if (playManager.playStateInfo.playtype == 1) {
                                    // Converts back to the player's float scale, e.g. 45 becomes
                                    // 0.45, and applies it at once without a round trip.
                                    float volumeF = volume / 100f;
                                    ViseLog.e("调节本地音量:" + volumeF);
                                    playManager.musicPlayer.setVolume(volumeF);
                                } else {
                                    // Device volume is sent as a string setting; the cached
                                    // other_volume is updated only in the success callback of
                                    // sendSettingToDevice.
                                    sendSettingToDevice("other_volume", volume + "", null);
                                }
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.layout_playtype:
                // Any play type other than 1 switches to phone playback, so only an exact 1 moves
                // to device playback.
                if (playManager.playStateInfo == null) return;
                int targetType;
                if (playManager.playStateInfo.playtype == 1) {
                    ViseLog.e("本地播放，设为设备播放");
                    targetType = 2;
                } else {
                    ViseLog.e("设备播放，设为本地播放");
                    targetType = 1;
                }
                showLoading();
                ViseLog.e("changePlayType 1111111 ");
                playManager.changePlayType(targetType, true, new PlayManager.OperateChangeTypeCallback() {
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
    }

    private void showPlayList(boolean showList) {
        // Avoids showing a dialog on a finishing activity, since the completion callback in
        // initData can arrive after the user has left.
        if (isFinishing()) return;
        if (playListDialog == null) {
            // showList only affects the first creation; later calls reuse the existing dialog and
            // builder whatever is passed.
            builder = new PlayListDialog.Builder(this, playManager, isYellowStyle, showList);
            playListDialog = builder.addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    builder.onDismiss();
                }
            }).create();
        }
        // The builder is told before every show, and the dismiss listener forwards onDismiss, so
        // it sees each open and close in pairs.
        builder.onShow();
        playListDialog.show();
    }

    /**
     * 更新播放状态的界面
     */
    private void updatePlayingStatusUI(int playingStatus) {
        // Statuses 0 and 2 show the start icon and pause the rotation; 1 and 3 show the pause icon
        // and run it. Any other value changes nothing.
        switch (playingStatus) {
            case 0:
                if (playingAnimation != null) playingAnimation.pause();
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
                if (playingAnimation != null) playingAnimation.pause();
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

    /**
     * 更新显示的当前歌曲信息
     */
    private void updateMusicInfoUI(CurrentPlayMusicInfo currentPlayMusicInfo) {
        // A null info is ignored, and a null title keeps the previous title on screen.
        if (currentPlayMusicInfo == null) return;
        ViseLog.e(currentPlayMusicInfo);
        if (currentPlayMusicInfo.juheAudioTitle != null) {
            tv_title.setText(currentPlayMusicInfo.juheAudioTitle);
        }
        if (isYellowStyle) {
            // The yellow style shows the category name in the subtitle, while the other style
            // shows the creation time.
            tv_create_time.setText("《" + currentPlayMusicInfo.cate_name + "》");
            if (currentPlayMusicInfo.juheHeaderUrl != null) {
                // The header URL is decoded before loading; the same image fills the head view
                // and, blurred with radius 25 and sampling 3, the background.
                String imgURL = EncodeUtils.urlDecode(currentPlayMusicInfo.juheHeaderUrl);
                ImageLoader.with(this).load(imgURL).error(null).placeholder(null).into(iv_head_koudai);
                Glide.with(this).load(imgURL).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(iv_bg);
            }
        } else {
            tv_create_time.setText(
                    TimeUtils.millis2String(currentPlayMusicInfo.created_at * 1000L, "yyyy-MM-dd HH:mm:ss"
                    )
            );
            if (currentPlayMusicInfo.juheHeaderUrl != null) {
                String imgURL = EncodeUtils.urlDecode(currentPlayMusicInfo.juheHeaderUrl);
                ImageLoader.with(this).load(imgURL).error(null).placeholder(null).into(iv_head);
                Glide.with(this).load(imgURL).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(iv_bg);
            }
        }
    }

    /**
     * 更新播放的类型
     */
    private void updatePlayRepeatType(int repeatType) {
        // Values outside 1 to 4 leave the queue icon unchanged.
        switch (repeatType) {
            case 1: //单次播放
                iv_queue.setImageResource(R.drawable.icon_play_single);
                break;
            case 2: //单曲循环
                iv_queue.setImageResource(R.drawable.icon_play_circulation_single);
                break;
            case 3: //顺序播放
                iv_queue.setImageResource(R.drawable.icon_play_queue);
                break;
            case 4: //随机播放
                iv_queue.setImageResource(R.drawable.icon_play_random);
                break;
        }
    }

    /**
     * 刷新定时时间
     */
    void updateLeftTimeUI(int usetime) {
        // A lefttime of -1 means no sleep timer. Otherwise usetime of 0 or less shows the ended
        // text, and a positive value is shown as mm:ss, e.g. 90 gives "01:30".
        if (playManager.playStateInfo.lefttime == -1) { //没有开启定时关闭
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

    /**
     * 刷新设备类型相关信息
     */
    private void updatePlayType(int playtype) {
        // Phone mode allows dragging and hides the volume control; device mode disables the seek
        // bar and shows the volume control. Other values change nothing.
        if (playtype == 1) {
            iv_playtype.setImageResource(R.drawable.icon_phone_play);
            tv_playtype.setText("手机播放");
            seekbar_progress.setEnabled(true);
            layout_volume.setVisibility(View.INVISIBLE);
        } else if (playtype == 2) {
            iv_playtype.setImageResource(R.drawable.icon_device_play);
            tv_playtype.setText("设备播放");
            seekbar_progress.setEnabled(false);
            layout_volume.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshMusicDuration(final int duration) {
        // Listener callbacks post to the UI thread so the views are changed there whatever thread
        // the manager calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // duration is in milliseconds and shown in seconds, e.g. 185000 becomes "03:05".
                tv_duration.setText(formatDuration(duration / 1000));
            }
        });
    }

    @Override
    public void refreshPlayState(final PlayStateInfo playStateInfo) {
        if (playStateInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies every part of the new state at once; the timer line reads lefttime
                    // from the manager's state, not from this argument.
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
                // Progress is a 0 to 1 fraction, and only phone playback moves the bar; device
                // playback always shows 00:00.
                if (playManager.playStateInfo == null) { //还没有进行播放
                    return;
                } else if (playManager.playStateInfo.playtype == 1) { //手机播放
                    seekbar_progress.setProgress((int) (seekbar_progress.getMax() * progress));
                    // At exactly 1 the full duration is shown rather than the current position; a
                    // negative position is shown as 00:00.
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
                    tv_playing_progress.setText(formatDuration(0));
                }
            }
        });
    }

    @Override
    public void refreshMusicInfo(final CurrentPlayMusicInfo musicInfo) {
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
                // The rotation is paused when the list finishes; the play button icon is left to
                // the next status refresh.
                if (playingAnimation != null) playingAnimation.pause();
            }
        });
    }

    private void startPlayingAnimation() {
        if (playingAnimation != null) playingAnimation.start();
    }

    private String formatDuration(int second) {
        // Splits seconds into minutes and seconds, e.g. 125 becomes "02:05"; negative parts are
        // clamped to 0, so -5 gives "00:00". Minutes are not capped, so 6000 seconds gives
        // "100:00".
        int min = second / 60;
        int sec = second % 60;
        if (min < 0) min = 0;
        if (sec < 0) sec = 0;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * 发送设置参数到设备
     */
    private void sendSettingToDevice(final String settingType, final String content, final String url) {
        // Delegates to the four-argument form with no extra parameters.
        sendSettingToDevice(settingType, content, url, null);
    }

    /**
     * 发送设置参数到设备
     */
    private void sendSettingToDevice(final String settingType, final String content, final String url,
                                     Map<String, String> otherParam) {
        // The command targets the current device's device_pid; only a successful "other_volume"
        // setting writes back into the shared play state.
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, settingType, content, url, otherParam)
                .setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
                    @Override
                    public void onSuccess() {
                        if (settingType.equals("other_volume")) {
                            // content is the same decimal string the volume handler built, so it
                            // parses back to the chosen integer.
                            playManager.playStateInfo.other_volume = Integer.valueOf(content);
                        }
                    }

                    @Override
                    public void failed(int failedCode) {
                    }

                    @Override
                    public void onComplete() {
                    }
                })
                .send();
    }

    private void getPlayState() {
        // Tapping either head image posts the current device_pid to the play-status endpoint.
        Map<String, String> param = new HashMap<>();
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-status", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseObjJson<PlayStateInfo>>() {
                }.getType();
                // The response is parsed into a generic wrapper holding PlayStateInfo; the state
                // is only logged, and only when the code equals MConfig.SuccessCode and data is
                // present.
                BaseObjJson<PlayStateInfo> obj = GsonUtils.fromJson(response, type);
                ViseLog.e(obj);
                if (obj != null && obj.data != null && obj.code == MConfig.SuccessCode) {
                    PlayStateInfo playStateInfo = obj.data;
                    ViseLog.e("初始化播放器");
                    ViseLog.e(playStateInfo);
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
