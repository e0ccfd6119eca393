package com.calrevan.app.play_music;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.CurrentPlayMusicInfo;
import com.calrevan.app.bean.PlayListDetailInfo;
import com.calrevan.app.bean.PlayListInfo;
import com.calrevan.app.bean.PlayMusicInfo;
import com.calrevan.app.bean.PlayStateInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.app.utils.datahelper.koudai.KouDaiWorkDetailGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the player's PlayerListener in the constructor, so the player's reported
 * duration and end of track come back here through onGetDuration and onPlayFinish.
 */
public class PlayManager implements PlayerListener {
    /**
     * Null until a playlist reply or next/previous reply supplies a track; initStateAndPlayList
     * clears it before refetching, and handleCurrentMusic requires it non-null.
     */
    public CurrentPlayMusicInfo currentPlayMusicInfo;   //当前播放
    /**
     * Replaced by each get-play-status reply whose code equals SuccessCode, then edited in place
     * by later replies; it stays null until the first such reply. playtype 1 means local playback
     * and 2 means device playback; playstatus holds one of the PlayStatus_ constants.
     */
    public PlayStateInfo playStateInfo;
    /**
     * Each operate callback field is set only by the overload that takes a callback. The overloads
     * without one leave the stored callback in place, so it fires again on the next request of
     * that kind; changeRepeatType(int) is the exception and passes null.
     */
    private OperateInitCallback operateInitCallback;
    private OperateChangeTypeCallback operateChangeTypeCallback;
    private OperateChangeRepeatTypeCallback operateChangeRepeatTypeCallback;
    private OperateChangePlayStatusCallback operateChangePlayStatusCallback;
    private OperateNextOrPreviousCallback operateNextOrPreviousCallback;
    /**
     * Read when the status reply arrives in initPlayState, to decide whether to send a start
     * request after the player is set up.
     */
    private boolean needAutoPlay; //在完成初始化的时候恢复播放键
    /**
     * Bound to the main looper, so the progress and countdown runnables run on the UI thread and
     * call listeners there.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * addPlayStatusListener keeps entries unique; every notification loop walks this list in order
     * of registration.
     */
    private List<PlayStatusListener> playStatusListeners = new ArrayList<>();
    public MyMusicPlayer musicPlayer;
    public PlayListDetailInfo playListDetailInfo;// 当前歌单信息(不包含歌曲列表)
    public List<PlayMusicInfo> playMusicInfoList; // 当前歌单播放列表
    /**
     * Set only for tracks whose is_koudai is neither 0 nor 2, from the work-detail lookup in
     * queryMusicInfoAndRefresh; cleared by initStateAndPlayList.
     */
    public KouDaiWork kouDaiWork;

    /**
     * These codes are sent as the playstatus parameter and match the switch cases 0 to 3 in
     * changePlayingStatus; refreshPlayState treats Stop and Pause as not playing.
     */
    public static final int PlayStatus_Stop = 0;

    public static final int PlayStatus_Start = 1;
    public static final int PlayStatus_Pause = 2;
    public static final int PlayStatus_Resume = 3;

    /**
     * Auto-repeat is off so that the end of every track reaches onPlayFinish, which picks the next
     * action from playrepeattype.
     */
    public PlayManager(){
        musicPlayer = new MyMusicPlayer();
        musicPlayer.setAutoRepeat(false); //关闭自动重复模式，通过后台返回确定播放方式，在playFinish中处理
        musicPlayer.setPlayerListener(this);
    }

    /**
     * Pushes the current duration, track and state to every listener from memory, with no network
     * request.
     */
    public void onResume(){
        //通知监听者当前状态
        for (PlayStatusListener listener : playStatusListeners) {
            listener.refreshMusicDuration(musicPlayer.getDuration());
            listener.refreshMusicInfo(currentPlayMusicInfo);
            listener.refreshPlayState(playStateInfo);
        }
    }

    /**
     * Applies playStateInfo to local side effects only: the progress ticker runs for Start and
     * Resume and stops otherwise, and volume is restored for playtype 1 and muted for any other
     * type. It neither starts nor pauses the player; playStateInfo must be non-null.
     */
    public void refreshPlayState() {
        if(playStateInfo.playstatus == PlayStatus_Stop || playStateInfo.playstatus==PlayStatus_Pause){
            stopPlayingProgress();
        }else{
            startPlayingProgress(); //确保进度条在走
        }
        if(playStateInfo.playtype == 1){
            musicPlayer.setVolume(musicPlayer.getLastVolume()); //离线播放要把音量打开
        }else{
            musicPlayer.mute(); //静音
        }
        //如果轮询过来的状态与当前播放状态不符，只需要设置一下MediaPlayer即可
        //通知监听者状态
        for (PlayStatusListener listener : playStatusListeners) {
            listener.refreshPlayState(playStateInfo);
        }
    }

    private void refreshCurrent() {
        //通知监听者当前播放音乐信息
        for (PlayStatusListener listener : playStatusListeners) {
            listener.refreshMusicInfo(currentPlayMusicInfo);
        }
    }

    /**
     * Forwards the duration the player reports after loading a track, unchanged, to each listener.
     */
    @Override
    public void onGetDuration(int duration) {
        for (PlayStatusListener listener : playStatusListeners) {
            listener.refreshMusicDuration(duration);
        }
    }

    /**
     * 当前歌曲播放完成时
     */
    @Override
    public void onPlayFinish() {
        ViseLog.e("当前歌曲播放完毕");
        // Progress is stopped before the null check, so the ticker halts even when no state has
        // been fetched yet.
        stopPlayingProgress();  //停止进度条的刷新
        //协同逻辑
        if(playStateInfo == null) return;
        if (playStateInfo.playtype == 1) {
            if (playStateInfo.playstatus == PlayStatus_Start || playStateInfo.playstatus == PlayStatus_Resume) {
                //通知监听者 当前进度满格
                for (PlayStatusListener listener : playStatusListeners) {
                    // Listeners first get a full bar (1), so it shows complete before the reset to
                    // 0 or the switch to the next track.
                    listener.refreshPlayProgress(1);
                }
                if (playStateInfo.playrepeattype == 1) {
                    //如果是重复 1个，则将状态置0，刷新状态
                    playStateInfo.playstatus = PlayStatus_Stop;
                    //通知监听者进度归 0
                    for (PlayStatusListener listener : playStatusListeners) {
                        listener.refreshPlayProgress(0);
                    }
                    // Status is now Stop, so this keeps progress stopped, reapplies volume and
                    // sends the Stop state to listeners.
                    refreshPlayState();
                } else if (playStateInfo.playrepeattype == 2) {
                    //如果是重复单曲，则重新播放 (不需要更改状态)
                    musicPlayer.start();  //重新播放
                    // The ticker was removed at the start of this method, so it has to be
                    // restarted for the replay.
                    startPlayingProgress();
                } else if (playStateInfo.playrepeattype == 3) {
                    //顺序播放，下一首
                    playNext();
                } else if (playStateInfo.playrepeattype == 4) {
                    //随机播放，下一首
                    playNext();
                }
            }
        }
    }

    /**
     * 添加播放状态监听者
     */
    public void addPlayStatusListener(PlayStatusListener playStatusListener) {
        // contains uses equals, so registering the same listener twice leaves only one entry and
        // one notification per event.
        if (playStatusListeners == null) playStatusListeners = new ArrayList<>();
        if (!playStatusListeners.contains(playStatusListener)) {
            playStatusListeners.add(playStatusListener);
        }
        ViseLog.e("addPlayStatusListener  now size:" + playStatusListeners.size());
    }

    /**
     * 移除播放状态监听者
     */
    public void removePlayStatusListener(PlayStatusListener playStatusListener) {
        // Removing a listener that was never added leaves the list unchanged.
        if (playStatusListeners != null) {
            playStatusListeners.remove(playStatusListener);
        }
        ViseLog.e("removePlayStatusListener  now size:" + playStatusListeners.size());
    }

    /**
     * 1.初始化歌单内容
     * 2.初始化播放器状态
     */
    public void initStateAndPlayList(boolean needAutoPlay, OperateInitCallback operateInitCallback) {
        // The callback fires from the playlist request's onComplete, not after the chained status
        // request. complete() can therefore run while playStateInfo is still old or null.
        this.operateInitCallback = operateInitCallback;
        initStateAndPlayList(needAutoPlay);
    }

    public void initStateAndPlayList(boolean needAutoPlay) {
        // The fields are cleared before the device check, so with no current device they stay
        // null, no request is sent and the init callback never fires.
        currentPlayMusicInfo = null;  //清空数据，防止拿到旧的状态（等到刷新回来之前）
        playListDetailInfo = null;//清空数据，防止拿到旧的状态（等到刷新回来之前）
        playMusicInfoList = null;
        if (MyApp.getInstance().currentDevice == null) return;
        kouDaiWork = null;
        // Marked on the app object before the request is sent, so it is set even if the request
        // later fails.
        MyApp.getInstance().PlayStateInited = true;
        this.needAutoPlay = needAutoPlay;
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-list", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                try {
                    // Any exception here is caught and dropped, leaving the fields cleared above
                    // and skipping the status fetch.
                    BaseObjJson<PlayListInfo> response = GsonUtils.fromJson(data, new TypeToken<BaseObjJson<PlayListInfo>>() {
                    }.getType());
                    if (response == null || response.data == null) return;
                    //更新当前的播放信息
                    currentPlayMusicInfo = response.data.currentplay;
                    //更新歌单详情信息
                    if (response.data.listdetail != null && response.data.listdetail.size() > 0) {
                        // Only the first listdetail entry is used. With a null or empty
                        // listdetail, playListDetailInfo and playMusicInfoList keep the nulls set
                        // above.
                        playListDetailInfo = response.data.listdetail.get(0);
                        //更新歌单的全部歌曲信息
                        playMusicInfoList = response.data.listdetail.get(0).listdetail;
                    }
                    //获取到了播放信息，更新内部数据
                    List<PlayMusicInfo> list = playMusicInfoList;
                    if (currentPlayMusicInfo != null) {
                        // Loads the track's audio into the player and resolves its cover and title
                        // for listeners before the status is known.
                        handleCurrentMusic();
                    }

                    // Chained only after a parsed reply with data, so a null reply or a parse
                    // error means no status fetch and no auto play.
                    initPlayState();
                } catch (Exception e) {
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
                //无论成功还是失败，这里都要执行回调
                if (operateInitCallback != null) operateInitCallback.complete();
            }
        });
    }
    /**
     * Same playlist fetch as initStateAndPlayList, but nothing is cleared first: a reply without
     * listdetail keeps the previous list. It follows up with getAndRefreshPlayState, which
     * reapplies the state without the pause-or-autoplay rules. A previously stored init callback
     * fires again in onComplete.
     */
    public void refreshAll() {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-list", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                try {
                    BaseObjJson<PlayListInfo> response = GsonUtils.fromJson(data, new TypeToken<BaseObjJson<PlayListInfo>>() {
                    }.getType());
                    if (response == null || response.data == null) return;
                    //更新当前的播放信息
                    currentPlayMusicInfo = response.data.currentplay;
                    //更新歌单详情信息
                    if (response.data.listdetail != null && response.data.listdetail.size() > 0) {
                        playListDetailInfo = response.data.listdetail.get(0);
                        //更新歌单的全部歌曲信息
                        playMusicInfoList = response.data.listdetail.get(0).listdetail;
                    }
                    //获取到了播放信息，更新内部数据
                    List<PlayMusicInfo> list = playMusicInfoList;
                    if (currentPlayMusicInfo != null) {
                        handleCurrentMusic();
                    }

                    getAndRefreshPlayState();

                } catch (Exception e) {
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
                //无论成功还是失败，这里都要执行回调
                if (operateInitCallback != null) operateInitCallback.complete();
            }
        });
    }

    /**
     * Replaces playStateInfo only when the reply parses with data and a SuccessCode code, then
     * reapplies volume and progress and re-bases the use-time countdown. Other replies and
     * exceptions leave the old state in place.
     */
    public void getAndRefreshPlayState(){
        ViseLog.e("-----getAndRefreshPlayState ");
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                try{
                    BaseObjJson<PlayStateInfo> response = GsonUtils.fromJson(data, new TypeToken<BaseObjJson<PlayStateInfo>>() {
                    }.getType());
                    if (response == null || response.data == null  || response.code != MConfig.SuccessCode) return;
                    playStateInfo = response.data;
                    // 2.根据接口，初始化播放器
                    refreshPlayState();

                    //改动倒计时条件
                    checkNeedUseTimeCountdown();

                }catch(Exception e){}
            }
            @Override
            public void noNetwork() {
            }
            @Override
            public void onComplete() {
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }
    /**
     * 初始化播放状态
     */
    private void initPlayState() {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-play-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                try {
                    BaseObjJson<PlayStateInfo> response = GsonUtils.fromJson(data, new TypeToken<BaseObjJson<PlayStateInfo>>() {
                    }.getType());
                    ViseLog.e(response);
                    if (response == null || response.data == null  || response.code != MConfig.SuccessCode) return;
                    playStateInfo = response.data;
                    // 2.根据接口，初始化播放器
                    ViseLog.e("初始化播放器, playtype:" + playStateInfo.playtype + "  playstatus:" + playStateInfo.playstatus);
                    if (playStateInfo.isonline == 0) {
                        if (playStateInfo.playtype == 1) {
                            musicPlayer.setVolume(musicPlayer.getLastVolume()); //离线播放要把音量打开
                        // The server's playstatus is overwritten with Pause, so listeners show the
                        // track paused until a start request succeeds.
                        playStateInfo.playstatus  = PlayStatus_Pause;
                            if(needAutoPlay) changePlayingStatus(PlayStatus_Start);
                        } else {
                            //离线状态，切换到本地
                            changePlayType(1, needAutoPlay);
                        }
                    }else{
                        if (playStateInfo.playtype == 1) {
                            musicPlayer.setVolume(musicPlayer.getLastVolume()); //离线播放要把音量打开
                            playStateInfo.playstatus  = PlayStatus_Pause;
                            if(needAutoPlay) changePlayingStatus(PlayStatus_Start);
                        } else {
                            musicPlayer.mute(); //设备播放
                            if(needAutoPlay) changePlayingStatus(PlayStatus_Start);
                        }
                    }
                    // Listeners get this state right away, before any changePlayingStatus or
                    // changePlayType reply triggered above has arrived.
                    for (PlayStatusListener listener : playStatusListeners) {
                        listener.refreshPlayState(playStateInfo);//更新播放标志
                    }


                    //改动倒计时条件
                    checkNeedUseTimeCountdown();

                } catch (Exception e) {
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
     * Wall-clock milliseconds when the countdown was last re-based; the runnable measures elapsed
     * time from it.
     */
    long startTimeMillion;
    /**
     * Seconds of use time left at startTimeMillion, copied from playStateInfo.usetime.
     */
    int totalUseTime;

    /**
     * 检查是否需要使用时间倒计时
     */
    private void checkNeedUseTimeCountdown() {
        if (playStateInfo.lefttype == 1) {
            //使用时间倒计时
            if (playStateInfo.lefttime == -1) {
                //-1 表示不限制时间
                handler.removeCallbacks(countDownRunnable);
            } else {
                if (playStateInfo.usetime <= 0) {
                    handler.removeCallbacks(countDownRunnable);
                } else {
                    startTimeMillion = System.currentTimeMillis();
                    totalUseTime = playStateInfo.usetime;
                    handler.removeCallbacks(countDownRunnable);
                    handler.post(countDownRunnable);
                }
            }
        }
    }

    /**
     * Derives the remaining seconds from elapsed wall time instead of decrementing once per tick,
     * so late handler runs do not add up to drift. For example, totalUseTime 600 with 2500 ms
     * elapsed gives 2500 / 1000 = 2 and left 598. The value is clamped at 0 and written back to
     * usetime, and the runnable reposts each second until a final 0 is sent.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            int left = totalUseTime - (int) ((currentTime - startTimeMillion) / 1000);

            if (left < 0) left = 0;
            playStateInfo.usetime = left;
            for (PlayStatusListener listener : playStatusListeners) {
                listener.refreshUseTime(left);
            }

            if (left > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };


    /////////////////////// 播放相关操作

    /**
     * 播放下一首
     */
    public void playNext(OperateNextOrPreviousCallback operateNextOrPreviousCallback) {
        // Stored before the request, so this callback fires when this request, or any later
        // playNext() without a callback, completes.
        this.operateNextOrPreviousCallback = operateNextOrPreviousCallback;
        playNext();
    }

    /**
     * Also called by onPlayFinish for repeat types 3 and 4 with no new callback, so a callback
     * stored earlier fires again then.
     */
    public void playNext() {
        playNextOrPrevious("next");
    }

    /**
     * 播放上一首
     */
    public void playPrevious(OperateNextOrPreviousCallback operateNextOrPreviousCallback) {
        this.operateNextOrPreviousCallback = operateNextOrPreviousCallback;
        playPrevious();
    }

    public void playPrevious() {
        playNextOrPrevious("pre");
    }

    /**
     * The server picks the track from the playtype, the device and "next" or "pre". A SuccessCode
     * reply replaces the current track, loads it, resets progress and requests Start; any other
     * code is treated as the end of the list. Requires playStateInfo to be non-null.
     */
    private void playNextOrPrevious(String type) {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("playtype", playStateInfo.playtype + "");
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        params.put("next_pre", type);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/get-next-music", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                // Parsed first as a bare BaseResponse to read code and msg, because the failure
                // branch has no typed data to parse.
                BaseResponse nextMusicResponse = GsonUtils.fromJson(data, BaseResponse.class);
                if (nextMusicResponse.code == MConfig.SuccessCode) {
                    try {
                        BaseObjJson<CurrentPlayMusicInfo> response = GsonUtils.fromJson(data, new TypeToken<BaseObjJson<CurrentPlayMusicInfo>>() {
                        }.getType());
                        CurrentPlayMusicInfo pi = response.data;
                        if (pi == null) return;
                        currentPlayMusicInfo = pi;
                        handleCurrentMusic();
                        for (PlayStatusListener listener : playStatusListeners) {
                            listener.refreshPlayProgress(0);//复位进度条
                        }
                        // The player starts only when this status request's reply arrives, not
                        // here.
                        changePlayingStatus(PlayStatus_Start);
                    } catch (Exception e) {
                    }
                } else {
                    //没有下一首，播放结束
                    ViseLog.e("播放全部结束");
                    // Set locally only: no request tells the server that playback stopped.
                    playStateInfo.playstatus = PlayStatus_Stop;
                    for (PlayStatusListener listener : playStatusListeners) {
                        listener.onPlayListFinish();
                    }

                    if (nextMusicResponse.msg != null) {
                        // The message toast is posted to the UI thread through ThreadUtils.
                        ThreadUtils.runOnUiThread(() -> {
                            MyToastUtils.show( nextMusicResponse.msg);
                        });
                    }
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
                // Reads the stored field, so a callback from an earlier call with a callback can
                // fire here.
                if (operateNextOrPreviousCallback != null) operateNextOrPreviousCallback.complete();
            }
        });
    }

    /**
     * 更改顺序播放、单曲循环、随机播放等模式
     *
     * @param playRepeatType
     */
    public void changeRepeatType(int playRepeatType) {
        changeRepeatType(playRepeatType, null);
    }

    /**
     * The field is overwritten even with null. The reply is not checked for a success code: any
     * reply body sets the new repeat type locally. The callback fires from onResponse, so a failed
     * request never calls it.
     */
    public void changeRepeatType(int playrepeattype, OperateChangeRepeatTypeCallback operateChangeRepeatTypeCallback) {
        if (MyApp.getInstance().currentDevice == null) return;
        this.operateChangeRepeatTypeCallback = operateChangeRepeatTypeCallback;
        Map<String, String> params = new HashMap<>();
        params.put("playrepeattype", playrepeattype + "");
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                playStateInfo.playrepeattype = playrepeattype;
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.refreshPlayState(playStateInfo);
                }
                if (PlayManager.this.operateChangeRepeatTypeCallback != null) PlayManager.this.operateChangeRepeatTypeCallback.complete();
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
     * 播放，暂停，继续播放操作
     *
     * @param status 0 无效， 1 播放 ， 2 暂停， 3， 继续播放
     */
    public void changePlayingStatus(int status, OperateChangePlayStatusCallback operateChangePlayStatusCallback) {
        this.operateChangePlayStatusCallback = operateChangePlayStatusCallback;
        changePlayingStatus(status);
    }

    /**
     * Sends the current playtype and the requested status. On any reply it stores the status,
     * notifies listeners, then drives the player: 1 and 3 start it and the ticker, 2 and 0 pause
     * it and stop the ticker. For example, status 2 pauses the player and freezes the bar; values
     * outside 0 to 3 are only stored.
     */
    public void changePlayingStatus(int status) {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("playtype", playStateInfo.playtype + "");
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        params.put("playstatus", status + "");
        ViseLog.e("----changePlayingStatus 1111");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-play-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                playStateInfo.playstatus = status;
                ViseLog.e("----changePlayingStatus 22222");
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.refreshPlayState(playStateInfo);
                }
                switch (status) {
                    case 1:
                        musicPlayer.start();
                        startPlayingProgress();
                        break;
                    case 2:
                        musicPlayer.pause();
                        stopPlayingProgress();
                        break;
                    case 3:
                        musicPlayer.start(); //继续播放，也是调用start()方法
                        startPlayingProgress();
                        break;
                    case 0:
                        musicPlayer.pause();
                        stopPlayingProgress();
                        break;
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
                if (operateChangePlayStatusCallback != null) operateChangePlayStatusCallback.complete();
            }
        });
    }

    /**
     * 切换到本地/设备播放
     *
     * @param type 1:本地     2:设备
     * @param needPlay 是否需要立即执行播放
     */
    public void changePlayType(int type, boolean needPlay, OperateChangeTypeCallback operateChangeTypeCallback) {
        this.operateChangeTypeCallback = operateChangeTypeCallback;
        changePlayType(type, needPlay);
    }

    /**
     * Every switch sends playstatus 1, even when needPlay is false. Only a switch away from local
     * sends startsecond, taken from the player's position in whole seconds, so the other side
     * resumes where local playback was: 83500 ms gives 83, and a negative position gives 0.
     */
    public void changePlayType(int type, boolean needPlay) {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        params.put("playtype", type + "");
        if (type!=1) {
            int second = musicPlayer.getCurrentPosition() / 1000;
            params.put("startsecond", "" + (second<0? 0: second));
        }
        params.put("playstatus", "1"); //切换以后立即播放
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-play-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                playStateInfo.playtype = type;  //修改播放类型
                // With needPlay false the previous status is kept, though the server was sent
                // playstatus 1.
                if (needPlay) playStateInfo.playstatus = PlayStatus_Start;
                if (type == 1) {
                    ViseLog.e("---- 切换到本地播放 :" + musicPlayer.getLastVolume());
                    musicPlayer.setVolume(musicPlayer.getLastVolume());
                    if (needPlay) {
                        musicPlayer.start();
                    }
                    // Local playback restarts from the beginning of the track, whatever position
                    // the device had reached.
                    musicPlayer.seekToPlaying(0);
                    // The stop command goes out through SendCmdHelper and is skipped when the
                    // device is offline.
                    sendSettingToDevice("playoperate", "0", null);//设备停止音乐播放
                } else if (type == 2) {
                    // 静音
                    musicPlayer.mute();
                    // The local player runs muted even when needPlay is false, so the position
                    // read by the progress bar and the next startsecond keeps advancing.
                    musicPlayer.start();
                    if (needPlay) {
                        String url = currentPlayMusicInfo.url;
                    }
                }
                // The ticker is restarted for either type, whatever needPlay is.
                startPlayingProgress();
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.refreshPlayState(playStateInfo);
                }
            }

            @Override
            public void onComplete() {
                if (operateChangeTypeCallback != null) {
                    operateChangeTypeCallback.complete();
                }
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 告诉设备 进度跳转到startSecond秒
     *
     * @param startSecond
     */
    public void seekOnDevice(int startSecond) {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("playtype", playStateInfo.playtype + "");
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        params.put("playstatus", "1");
        params.put("startsecond", startSecond + "");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-play-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                playStateInfo.playstatus = PlayStatus_Start;
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.refreshPlayState(playStateInfo);
                }
                musicPlayer.seekToPlaying(startSecond * 1000);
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
     * 修改小男孩的使用时间
     *
     * @param minute 分钟
     */
    public void changeLeftTime(int minute, String url) {
        if (MyApp.getInstance().currentDevice == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("playtype", playStateInfo.playtype + "");
        //1:使用时间倒计时 2:最晚停止时间倒计时
        params.put("lefttype", "1");
        params.put("lefttime", minute + "");
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "play/change-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                //接口调用成功，说明服务器端设置成功，那么在本地也设置一下
                playStateInfo.lefttime = minute;
                playStateInfo.lefttype = 1;
                playStateInfo.usetime = minute * 60; //单位:秒
                checkNeedUseTimeCountdown();
                for (PlayStatusListener listener : playStatusListeners) {
                    listener.refreshPlayState(playStateInfo);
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
     * 通知设备设置内容
     *
     * @param settingType
     * @param settingData
     */
    private void sendSettingToDevice(String settingType, String settingData, String url) {
        sendSettingToDevice(settingType, settingData, url, null);
    }

    /**
     * Does nothing when there is no device or the device is offline; the SendCmdHelper callbacks
     * are empty, so the command's result is not acted on.
     */
    private void sendSettingToDevice(String settingType, String settingData, String url, Map<String, String> extra) {
        if (MyApp.getInstance().currentDevice == null) return;
        if (!MyApp.getInstance().currentDevice.isOnline()) return; //设备不在线就不再继续执行
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, settingType, settingData, url, extra).setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void failed(int code) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onComplete() {
            }
        }).send();
    }

    /**
     * Requires currentPlayMusicInfo to be non-null. Tracks with is_koudai 0 or 2 load their
     * URL-decoded url, and all others load koudai_audio_url as given; the metadata lookup is
     * started before the load.
     */
    public void handleCurrentMusic(){
        queryMusicInfoAndRefresh();
        if(currentPlayMusicInfo.is_koudai==0||currentPlayMusicInfo.is_koudai==2) {
            musicPlayer.loadMusic(EncodeUtils.urlDecode(currentPlayMusicInfo.url));
        }else{
            musicPlayer.loadMusic(currentPlayMusicInfo.koudai_audio_url);
        }
    }

    /**
     * For is_koudai 0 or 2 the cover comes from header_url, or from the playlist's cate_url when
     * header_url is empty, and listeners are updated at once. For other tracks the work detail is
     * fetched by koudai_work_id, and listeners are updated only when it returns.
     */
    private void queryMusicInfoAndRefresh() {
        if(currentPlayMusicInfo.is_koudai==0||currentPlayMusicInfo.is_koudai==2) {
            ViseLog.e(currentPlayMusicInfo);
            if(!StringUtils.isEmpty(currentPlayMusicInfo.header_url)) {
                currentPlayMusicInfo.juheHeaderUrl = currentPlayMusicInfo.header_url;
            }else if (playListDetailInfo != null) {
                currentPlayMusicInfo.juheHeaderUrl = playListDetailInfo.cate_url;
            }
            currentPlayMusicInfo.juheAudioTitle = currentPlayMusicInfo.title;
            refreshCurrent();
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(currentPlayMusicInfo.koudai_work_id);
        KouDaiWorkDetailGetHelper helper = new KouDaiWorkDetailGetHelper();
        helper.setWorkIds(list).setCallback(new KouDaiWorkDetailGetHelper.Callback() {
            @Override
            public void onGet(Map<String, KouDaiWork> map, List<KouDaiWork> kdwlist) {
                // An empty result stops here, so listeners are not refreshed for that track.
                if(kdwlist==null || kdwlist.isEmpty()) return;
                KouDaiWork kou = kdwlist.get(0);
                kouDaiWork = kou;
                // The current track can be cleared by initStateAndPlayList while this lookup is
                // pending; kouDaiWork is still set above.
                if (currentPlayMusicInfo == null) return;
                //封面地址
                currentPlayMusicInfo.juheHeaderUrl = kou.icon;
                currentPlayMusicInfo.cate_name = kou.name;
                //当前歌曲标题
                if (kouDaiWork != null && kouDaiWork.audios != null && playMusicInfoList!=null) {
                    // Attaches each matching audio to every list entry with the same
                    // koudai_audio_id, and takes the current title from the audio matching the
                    // current track. This costs list size × audio count comparisons, and every
                    // audio.id has to be non-null.
                    for (PlayMusicInfo pmi : playMusicInfoList) {
                        //把口袋读书的信息保存到本地，方便后期取用
                        for (KouDaiWorkAudio audio : kouDaiWork.audios) {
                            if (audio.id.equals(pmi.koudai_audio_id)) {
                                pmi.kouDaiWorkAudio = audio;
                            }
                            //更新当前播放内容标题
                            if (audio.id.equals(currentPlayMusicInfo.koudai_audio_id)) {
                                currentPlayMusicInfo.juheAudioTitle = audio.name;
                            }
                        }
                    }
                }
                refreshCurrent();
            }
        }).get();
    }

    /**
     * Removing first keeps at most one progress runnable queued; post runs the first tick at once
     * instead of a second later.
     */
    private void startPlayingProgress() {
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    private void stopPlayingProgress() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Sends position / duration as a fraction: 45000 ms of 180000 gives 0.25, and a negative
     * position counts as 0. It removes itself before reposting, so it ticks once a second until
     * stopPlayingProgress removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = musicPlayer.getCurrentPosition();
            if (position < 0) position = 0;
            float progress = (position * 1.0f) / musicPlayer.getDuration();
            for (PlayStatusListener listener : playStatusListeners) {
                listener.refreshPlayProgress(progress);
            }
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each operate callback only signals that its request finished; all fire from a request's
     * onComplete except the repeat-type one, which fires from onResponse.
     */
    public interface OperateInitCallback {
        void complete();
    }

    public interface OperateChangeTypeCallback {
        void complete();
    }

    public interface OperateChangeRepeatTypeCallback {
        void complete();
    }

    public interface OperateChangePlayStatusCallback {
        void complete();
    }

    public interface OperateNextOrPreviousCallback {
        void complete();
    }

    /**
     * 播放状态监听者
     */
    public interface PlayStatusListener {
        void refreshPlayProgress(float progress);

        void refreshMusicDuration(int duration);

        void refreshMusicInfo(CurrentPlayMusicInfo currentMusicInfo);

        void refreshPlayState(PlayStateInfo playStateInfo);

        void onPlayListFinish();

        /**
         * Receives the remaining use time in seconds each countdown tick; the default does
         * nothing, so only listeners that show the countdown need to override it.
         */
        default void refreshUseTime(int second) {
        }
    }


}
