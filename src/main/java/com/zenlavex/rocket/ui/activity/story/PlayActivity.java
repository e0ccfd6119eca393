/*
 * Drives a playback screen that mirrors play state kept on a server for the current device, and
 * plays audio locally through MyMusicPlayer. initData creates the player and fetches the play
 * list. When that succeeds, it loads the current track and then fetches the play status, which
 * fills playStateInfo and refreshes the repeat, play type, play/pause and timer views. Clicks do
 * nothing until playStateInfo exists, and each change posts a request that updates the shared
 * state and views only when a response arrives. A self-rescheduling runnable moves the seek bar
 * once a second while playing, and device playback keeps the local player at zero volume.
 */
package com.zenlavex.rocket.ui.activity.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.BaseResponse;
import com.zenlavex.rocket.bean.CurrentPlayMusicInfo;
import com.zenlavex.rocket.bean.PlayListInfo;
import com.zenlavex.rocket.bean.PlayMusicInfo;
import com.zenlavex.rocket.bean.PlayStateInfo;
import com.zenlavex.rocket.bean.animation.PlayingAnimation;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.dialog.PlayClockDialog;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放界面
 *
 */
public final class PlayActivity extends AdapterHeightActivity implements MyMusicPlayer.PlayerListener {

  /**
   * Track shown and loaded locally; set from the play list response and replaced by next/previous
   * responses.
   */
  CurrentPlayMusicInfo currentPlayMusicInfo;
  /**
   * Holds only the detail list of the first entry in the play list response.
   */
  List<PlayMusicInfo> playMusicInfoList;
  /**
   * Stays null until get-play-status succeeds; onClick returns early while it is null, so the
   * change methods can read it directly.
   */
  PlayStateInfo playStateInfo;
  /**
   * Built on iv_head in initData; started and paused together with the progress ticker.
   */
  PlayingAnimation playingAnimation;

  @BindView(R.id.iv_head)
  ImageView iv_head;
  @BindView(R.id.tv_title)
  TextView tv_title;
  @BindView(R.id.tv_playing_progress)
  TextView tv_playing_progress;
  @BindView(R.id.tv_duration)
  TextView tv_duration;
  @BindView(R.id.seekbar_progress)
  SeekBar seekbar_progress;
  @BindView(R.id.iv_playtype)
  ImageView iv_playtype;
  @BindView(R.id.tv_playtype)
  TextView tv_playtype;
  @BindView(R.id.iv_queue)
  ImageView iv_queue;
  @BindView(R.id.iv_clock)
  ImageView iv_clock;
  @BindView(R.id.tv_clock)
  TextView tv_clock;
  @BindView(R.id.tv_create_time)
  TextView tv_create_time;
  @BindView(R.id.btn_play)
  ImageView btn_play;

  /**
   * Created in initData and released in onDestroy.
   */
  private MyMusicPlayer musicPlayer;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Guards against destruction before initData has created the player.
    if (musicPlayer != null) {
      musicPlayer.destory();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_play;
  }

  @Override
  protected void initView() {
    setLeftIcon(R.drawable.icon_back_new_white);
    setTitleBarTransparent();
    setStatusBarTransparent();
  }

  @Override
  protected void initData() {
    musicPlayer = new MyMusicPlayer();
    musicPlayer.setAutoRepeat(false);
    // Routes onGetDuration and onPlayFinish back to this activity.
    musicPlayer.setPlayerListener(this);

    playingAnimation = new PlayingAnimation(iv_head, 20000);
    //第一次进入播放界面, 获取播放列表和歌曲信息
    initStateAndPlayList();

  }

  @Override
  @OnClick({R.id.iv_queue, R.id.btn_previous, R.id.btn_play, R.id.btn_next,
          R.id.layout_playtype, R.id.layout_clock})
  public void onClick(View v) {
    // Rapid repeated taps are dropped before any request is sent.
    if (MyUtils.isFastClick()) {
      return;
    }
    // Every action below reads server state, so nothing runs until the first status fetch has
    // filled it.
    if (playStateInfo == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.btn_play:
        // 0 is paused and 1 is playing, so each tap requests the opposite; any other status value
        // leaves the tap without effect.
        switch (playStateInfo.playstatus) {
          case 0:
            changePlayingStatus(1);

            break;
          case 1:
            changePlayingStatus(0);
            break;
        }
        break;
      case R.id.btn_next:
        playNext();
        break;
      case R.id.btn_previous:
        playPrevious();
        break;
      case R.id.iv_queue: {
        // Cycles through repeat types 1 to 4; for example 4 becomes 5, which wraps to 1. The new
        // value is stored only after the server responds.
        int playrepeattype = playStateInfo.playrepeattype;
        playrepeattype += 1;
        if (playrepeattype > 4) {
          playrepeattype = 1;
        }
        changeRepeatType(playrepeattype);
      }
      break;
      case R.id.layout_clock:
        // The dialog opens with the current timer label; the confirmed minutes and label go to
        // changeLeftTime.
        new PlayClockDialog.Builder(this).setTitle(tv_clock.getText().toString())
                .setListener(new PlayClockDialog.OnListener() {
                  @Override
                  public void onConfirm(int minute, String title) {
                    changeLeftTime(minute, title);
                  }
                }).show();
        break;
      case R.id.layout_playtype:
        //切换播放类型
        if (playStateInfo.playtype == 1) {
          changePlayType(2);
        } else {
          changePlayType(1);
        }
        break;
    }

  }

  /**
   * 更新播放状态
   */
  private void updatePlayingStatusUI(int playingStatus) {
    // Status 0 stops the ticker, pauses the animation and shows the play icon; 1 does the reverse;
    // other values change nothing.
    switch (playingStatus) {
      case 0:
        stopPlayingProgress();
        playingAnimation.pause();
        btn_play.setImageResource(R.drawable.icon_play_start);
        break;
      case 1:
        startPlayingProgress();
        playingAnimation.start();
        btn_play.setImageResource(R.drawable.icon_play_pause);
        break;
    }
  }

  /**
   * 更新图标,名称,时长
   */
  private void updateMusicInfoUI() {
    if (currentPlayMusicInfo != null) {
      // header_url is URL-decoded before loading, and no error or placeholder image is set.
      ImageLoader.with(this).load(EncodeUtils.urlDecode(currentPlayMusicInfo.header_url)).error(null).placeholder(null).into(iv_head);
      tv_title.setText(currentPlayMusicInfo.title);
      tv_duration.setText(currentPlayMusicInfo.duration);

      // The L suffix makes the product long, so a seconds value times 1000 cannot overflow int
      // before it is formatted.
      tv_create_time.setText(TimeUtils.millis2String(currentPlayMusicInfo.created_at * 1000L, "yyyy-MM-dd HH:mm:ss"));
    }
  }

  /**
   * 更新重复播放
   */
  final void updatePlayRepeatType(int playrepeattype) {

    // Covers the same range 1 to 4 that onClick cycles through; other values keep the current
    // icon.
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

  /**
   * 更新倒计时图标, 和text
   */
  private void updateLeftTimeUI() {
    //更新剩余时间
    if (playStateInfo.lefttype == 1) {
      // A lefttime of -1 means no timer is set, so the default label shows. Any other value is
      // treated as seconds, for example 1800 shows "30:00".
      if (playStateInfo.lefttime == -1) {
        tv_clock.setText("定时关闭");
        iv_clock.setImageResource(R.drawable.icon_clock_normal);
      } else {
        tv_clock.setText(formatDuration(playStateInfo.lefttime));
        iv_clock.setImageResource(R.drawable.icon_clock_checked);
      }
    } else if (playStateInfo.lefttype == 2) {
      // Type 2 only resets the icon and leaves the label text as it was; other types change
      // nothing.
      iv_clock.setImageResource(R.drawable.icon_clock_normal);
    }


  }

  /**
   * 更新播放类型
   */
  final void updatePlayType(int playtype) {

    if (playtype == 1) {
      iv_playtype.setImageResource(R.drawable.icon_phone_play);
      tv_playtype.setText("手机播放");
    } else if (playtype == 2) {
      iv_playtype.setImageResource(R.drawable.icon_device_play);
      tv_playtype.setText("设备播放");
    }

  }

  /**
   * 播放列表和播放中状态
   */
  private void initStateAndPlayList() {
    Map<String, String> param = new HashMap<>();
    // The play list is requested for the currently selected device.
    param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-list", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        Type type = new TypeToken<BaseObjJson<PlayListInfo>>() {
        }.getType();
        BaseObjJson<PlayListInfo> obj = GsonUtils.fromJson(response, type);

        // A null body or null data stops here without calling refreshPlayState, so playStateInfo
        // stays null and every button stays inert.
        if (obj != null && obj.data != null) {
          currentPlayMusicInfo = obj.data.currentplay;
          //获取playMusicInfoList
          if (obj.data.listdetail != null && !obj.data.listdetail.isEmpty()) {
            playMusicInfoList = obj.data.listdetail.get(0).listdetail;
          }
          // View updates are posted through runOnUiThread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              updateMusicInfoUI();
            }
          });

          if (currentPlayMusicInfo != null) {
            // The track is only loaded here; refreshPlayState starts it if the server reports
            // status 1.
            musicPlayer.loadMusic(EncodeUtils.urlDecode(currentPlayMusicInfo.url));
          }

          //刷新播放状态
          refreshPlayState();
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

  @Override
  public void onGetDuration(int duration) {
    // The duration is reported in milliseconds; for example 185000 becomes 185 seconds and shows
    // "03:05".
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        tv_duration.setText(formatDuration(duration / 1000));
      }
    });
  }

  private void startPlayingAnimation() {
    playingAnimation.start();
  }

  @Override
  public void onPlayFinish() {
    // Mirrors a paused state locally. Marking playstatus 0 makes the next play tap request a
    // start, and the seek bar and position text are pinned to the end.
    stopPlayingProgress();
    playingAnimation.pause();
    if (playStateInfo != null) {
      playStateInfo.playstatus = 0;
    }
    btn_play.setImageResource(R.drawable.icon_play_start);
    seekbar_progress.setProgress(seekbar_progress.getMax());
    tv_playing_progress.setText(formatDuration(musicPlayer.getDuration() / 1000));
  }

  private void startPlayingProgress() {
    // Removing before posting keeps repeated starts from stacking several tickers.
    tv_playing_progress.removeCallbacks(playingProgressRunnable);
    tv_playing_progress.post(playingProgressRunnable);
  }

  private void stopPlayingProgress() {
    tv_playing_progress.removeCallbacks(playingProgressRunnable);
  }

  private Runnable playingProgressRunnable = new Runnable() {
    @Override
    public void run() {

      int currentPosition = musicPlayer.getCurrentPosition();
      // A negative position ends the loop, because the runnable is not posted again.
      if (currentPosition >= 0) {
        int totalDuration = musicPlayer.getDuration();
        // Progress is position over duration; for example 30000 of 120000 gives 0.25, which is 25
        // on a bar whose max is 100.
        float progress = currentPosition * 1.0f / totalDuration;

        seekbar_progress.setProgress((int) (seekbar_progress.getMax() * progress));

        tv_playing_progress.setText(formatDuration(currentPosition / 1000));

        // Reschedules itself one second later, so it runs until stopPlayingProgress removes it.
        tv_playing_progress.postDelayed(playingProgressRunnable, 1000);

      }
    }
  };

  private String formatDuration(int second) {
    // Formats seconds as mm:ss without wrapping at an hour; for example 3725 gives "62:05".
    int min = second / 60;
    int i = second % 60;
    return String.format("%02d:%02d", min, i);
  }

  /**
   * 获取当前播放的信息
   */
  private void refreshPlayState() {

    Map<String, String> param = new HashMap<>();
    param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);

    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-status", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        Type type = new TypeToken<BaseObjJson<PlayStateInfo>>() {
        }.getType();
        BaseObjJson<PlayStateInfo> obj = GsonUtils.fromJson(response, type);
        ViseLog.e(obj);
        // Besides non-null data, this request also requires code 0.
        if (obj != null && obj.data != null && obj.code == 0) {
          playStateInfo = obj.data;

          runOnUiThread(new Runnable() {
            @Override
            public void run() {

              updatePlayRepeatType(playStateInfo.playrepeattype);

              //设备不在线时改为手机播放
              if (playStateInfo.isonline == 0) {
                // Only the local copy is switched to phone playback; nothing is sent to the
                // server.
                playStateInfo.playtype = 1;
              }
              //播放类型 1.手机播放 2:设备播放
              updatePlayType(playStateInfo.playtype);
              //播放状态 0-暂停 1- 开始
              updatePlayingStatusUI(playStateInfo.playstatus);

              // Playback is started only when the status is 1; a status of 0 does not pause the
              // player here.
              if (playStateInfo.playstatus == 1) {
                if (playStateInfo.playtype == 1) {
                  // Phone playback is audible, while device playback runs the local player at zero
                  // volume.
                  musicPlayer.setVolume(1f);
                } else {
                  musicPlayer.setVolume(0f);
                }
                musicPlayer.start();
              }

              updateLeftTimeUI();
            }
          });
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


  /**
   * 切换重复播放方式
   */
  private void changeRepeatType(final int playrepeattype) {
    // Paired with showComplete in onComplete.
    showLoading();

    Map<String, String> param = new HashMap<>();
    // Only the repeat type is sent to this endpoint.
    param.put("playrepeattype", "" + playrepeattype);
    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-status", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        // The response body is not parsed, so any response counts as success here.
        playStateInfo.playrepeattype = playrepeattype;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updatePlayRepeatType(playrepeattype);
          }
        });
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }
    });
  }

  /**
   * 切换音乐播放方式
   */
  private void changePlayType(final int type) {
    showLoading();
    Map<String, String> param = new HashMap<>();
    param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
    param.put("playtype", "" + type);
    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-play-status", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        // Unlike the repeat change, this one requires the success code; a null or other code
        // leaves the state and views unchanged.
        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
        if (baseResponse == null || baseResponse.code != MConfig.SuccessCode) {
          return;
        }
        playStateInfo.playtype = type;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updatePlayType(type);

            // Matches the volume rule in refreshPlayState: full volume for phone playback, zero
            // for device playback.
            if (type == 1) {
              musicPlayer.setVolume(1f);
            } else if (type == 2) {
              musicPlayer.setVolume(0f);
            }
          }
        });
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }
    });
  }


  /**
   * 切换音乐播放状态
   */
  private void changePlayingStatus(final int status) {
    showLoading();

    Map<String, String> param = new HashMap<>();
    // Reuses the play type endpoint and sends the current play type along with the requested
    // status.
    param.put("playtype", "" + playStateInfo.playtype);
    param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
    param.put("playstatus", "" + status);

    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-play-status", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The state changes only after a response arrives, and the player is then paused or
            // started to match.
            playStateInfo.playstatus = status;
            updatePlayingStatusUI(playStateInfo.playstatus);
            switch (status) {
              case 0:
                musicPlayer.pause();
                break;
              case 1:
                musicPlayer.start();
                break;
            }
          }
        });
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }
    });
  }

  /**
   * 下一首
   */
  public void playNext() {
    // Sends "next" as the direction value.
    playNextOrPrevious("next");
  }

  /**
   * 上一首
   */
  public void playPrevious() {
    // Sends "pre" as the direction value.
    playNextOrPrevious("pre");
  }

  private void playNextOrPrevious(String next_pre) {
    showLoading();
    Map<String, String> param = new HashMap<>();
    param.put("playtype", "" + playStateInfo.playtype);
    param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
    param.put("next_pre", next_pre);

    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-next-music", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        BaseResponse baseResponse = GsonUtils.fromJson(response, BaseResponse.class);
        // The body is read first as BaseResponse for its code. On success it is parsed again for
        // the track data, code 2 shows the server message, and other codes are ignored.
        if (baseResponse.code == MConfig.SuccessCode) {
          Type type = new TypeToken<BaseObjJson<CurrentPlayMusicInfo>>() {
          }.getType();
          BaseObjJson<CurrentPlayMusicInfo> obj = GsonUtils.fromJson(response, type);
          CurrentPlayMusicInfo musicInfo = obj.data;
          if (musicInfo != null) {
            currentPlayMusicInfo = musicInfo;
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                updateMusicInfoUI();

                // The new track is started locally, then changePlayingStatus(1) reports playing to
                // the server and switches the play button and ticker.
                musicPlayer.startPlay(EncodeUtils.urlDecode(currentPlayMusicInfo.url));
                changePlayingStatus(1);
              }
            });
          }

        } else if (baseResponse.code == 2) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              MyToastUtils.show(baseResponse.msg);
            }
          });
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
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }
    });
  }

  /**
   * 更新定时还有多长时间播放完
   */
  private void changeLeftTime(final int minute, final String title) {
    showLoading();
    Map<String, String> param = new HashMap<>();
    param.put("playtype", "" + playStateInfo.playtype);
    // The timer is always sent as type 1 with the minutes, and -1 is passed through unchanged.
    param.put("lefttype", "1");
    param.put("lefttime", "" + minute);

    MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-status", param, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String response) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The dialog label is shown first; updateLeftTimeUI replaces it with mm:ss unless the
            // timer was cleared.
            tv_clock.setText(title);
            playStateInfo.lefttype = 1;
            // -1 is kept as the no-timer marker; other minutes become seconds, for example 30
            // becomes 1800 and shows "30:00".
            if (minute == -1) {
              playStateInfo.lefttime = minute;
            } else {
              playStateInfo.lefttime = minute * 60;
            }
            updateLeftTimeUI();
          }
        });
      }

      @Override
      public void noNetwork() {

      }

      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }
    });
  }

}
