/*
 * Keeps one WebSocket connection open for the logged-in user and turns pushed JSON messages into
 * EventBus events, stored unread records and PlayManager play-state updates. startConnectSocket
 * records the URL, and every later reconnect reuses it. onSocketConnected sends a register message
 * and starts a heartbeat on the main-looper handler. Each heartbeat arms a 3-second timeout that a
 * "heartbeat-back" reply cancels; if the timeout fires, the socket is dropped and reopened. A
 * socket failure clears every pending handler task and retries after 10 seconds. Restoring the
 * network also triggers a reconnect.
 */
package com.calrevan.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vise.log.ViseLog;
import com.calrevan.app.ChatMessageInfo;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.CurrentPlayMusicInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.ChatBgImageChangedEvent;
import com.calrevan.app.event.DeviceAnfuStateChangedEvent;
import com.calrevan.app.event.DeviceOnlineStateChangedEvent;
import com.calrevan.app.event.FirmwareUpdateCompleteEvent;
import com.calrevan.app.event.FirmwareUpdateStateChangedEvent;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.event.ReceiveChatMsgEvent;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.lib_websocket.SocketClient;
import com.calrevan.lib_websocket.SocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements SocketListener, AppStateMonitor.AppStateCallback {
    /**
     * Every delayed task runs on the main thread through this one handler: the heartbeat, its
     * timeout, the 10-second reconnect and the delayed play-state refresh. Because they share one
     * queue, removeCallbacksAndMessages(null) cancels all of them at once.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private LocalBinder binder = new LocalBinder();
    /**
     * Set by startConnectSocket and reused by reConnectSocket. It is null until the first start,
     * and a reconnect at that point passes null on, which falls back to MConfig.SocketURL.
     */
    private String socketUrl;
    SocketClient socketClient;

    /**
     * Created in onCreate and exposed through the binder. The push handlers below write its
     * playStateInfo.playstatus and then call refreshPlayState so the change takes effect.
     */
    public PlayManager playManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ViseLog.e("--- MainService onCreate");

        playManager = new PlayManager();

        // Registers for network, Bluetooth and location callbacks. Only network changes are acted
        // on, and onDestroy unregisters so the monitor does not keep calling a destroyed service.
        AppStateMonitor.getInstance().addStateCallback(this);
    }

    @Override
    public void onDestroy() {
        // Stops the heartbeat, its timeout and any pending reconnect, then closes the socket.
        handler.removeCallbacksAndMessages(null);
        AppStateMonitor.getInstance().removeStateCallback(this);
        resetSocket();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //只有系统内存不足时，才被杀掉，之后内存足够之后,Service会重新启动，走onCreate
    }

    /**
     * Lets clients in the same process cast the IBinder from onBind and reach this instance
     * directly, for example to call startConnectSocket or use playManager.
     */
    public class LocalBinder extends Binder {
        public MainService getService() { //获取到Service
            return MainService.this;
        }
    }

    /**
     * Public entry point for callers that want the connection back. It does nothing while the
     * socket reports connected.
     */
    public void checkSocket() {
        MyUtils.writelog("----checkSocket- 0000000---");
        if (socketClient != null && socketClient.isConnected()) {
            return;
        }
        MyUtils.writelog("----checkSocket- 111111---");
        reConnectSocket();
    }

    /**
     * Synchronized so that concurrent callers cannot both build a client and leave one orphaned.
     * If a client is already connected, only socketUrl is updated, and the new URL is used on the
     * next reconnect.
     */
    public synchronized void startConnectSocket(String url) {
        if (url == null) {
            url = MConfig.SocketURL;
        }
        socketUrl = url;
        if (socketClient != null && socketClient.isConnected()) {
           return;
        }
        ViseLog.e("--- startConnectSocket");
        MyUtils.writelog("----startConnectSocket---");
        // Closes a stale, unconnected client before it is replaced, so only one client is ever
        // held.
        if (socketClient != null) { //如果已经有了链接，先关闭
            socketClient.close();
            socketClient = null;
        }

        socketClient = new SocketClient();
        // The listener is attached before connect so the connected and failed callbacks reach this
        // service.
        socketClient.setSocketListener(this);
        socketClient.connect(url);

    }


    /**
     * Reopens the connection with the stored URL. It is used by the failure retry, the heartbeat
     * timeout and network recovery.
     */
    private void reConnectSocket() {
        if (socketClient != null && socketClient.isConnected()) {
            return;
        }
        MyUtils.writelog("----resetSocket---");
        startConnectSocket(socketUrl);
    }

    /**
     * Closes and drops the client. It does not cancel the heartbeat, which keeps running, and its
     * sends are dropped until a new client is connected.
     */
    public void resetSocket() {
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
        }
    }

    @Override
    public void onSocketConnected() {
        ViseLog.e("--- socket onConnected");
        MyUtils.writelog("----onSocketConnected---");
        // Registration and the heartbeat both need accountInfo. Without a logged-in user the
        // socket stays open but sends nothing.
        if (MyApp.getInstance().accountInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", "app-connect");
                jsonObject.put("action", "register");
                jsonObject.put("uid", MyApp.getInstance().accountInfo.uid + "");
                sendToSocket(jsonObject.toString());
            } catch (JSONException e) {
            }
        }

        startHeartBeat();
    }

    @Override
    public void onSocketReceiveMsg(String msg) {
        ViseLog.e("--- socket onReceiveMsg:" + msg);
        MyUtils.writelog(msg);
        try {
            // optString returns an empty string for a missing key, so a message without "channel"
            // or "type" matches no branch and is ignored.
            JSONObject jsonObject = new JSONObject(msg);
            String channel = jsonObject.optString("channel");
            if (channel == null) {
                return;
            }
            if (channel.equals("push-app-message")) {
                String type = jsonObject.optString("type");
                if (type != null) {
                    // A voice message from a device. It is posted as an unread incoming chat
                    // message, stored as an unread record keyed by device_pid and msgid, and then
                    // announced with NotificationNewMsgEvent.
                    if (type.equals("leave_msg")) {
                        String device_pid = jsonObject.optString("device_pid");
                        String created_at = jsonObject.optString("created_at");
                        String soundUrl = jsonObject.optString("content");
                        String uid = jsonObject.optString("uid");
                        String headImg = jsonObject.optString("user_headerimg");
                        String duration = jsonObject.optString("duration");
                        String msgid = jsonObject.optString("msgid");

                        ChatMessageInfo deviceMsgInfo = new ChatMessageInfo();
                        deviceMsgInfo.created_at = created_at;
                        deviceMsgInfo.message_url = soundUrl;
                        deviceMsgInfo.left_right = "left";
                        deviceMsgInfo.duration = duration;
                        deviceMsgInfo.head_img = headImg;
                        deviceMsgInfo.leave_msg_id = msgid;
                        deviceMsgInfo.unread = true;
                        EventBus.getDefault().post(new ReceiveChatMsgEvent(device_pid, deviceMsgInfo));

                        UnreadChatMsgInfo unreadChatMsgInfo = new UnreadChatMsgInfo();
                        unreadChatMsgInfo.device_pid = device_pid;
                        unreadChatMsgInfo.msgid = msgid;
                        new UnreadChatMsgDB().insertOrUpdate(unreadChatMsgInfo);
                        EventBus.getDefault().post(new NotificationNewMsgEvent(device_pid));


                    } else if (type.equals("change_message_background")) {
                        String device_pid = jsonObject.optString("device_pid");
                        String backgroundurl = jsonObject.optString("backgroundurl");
                        // The new background is written into currentGroupInfo only when the push
                        // is for the currently selected device. The change event is posted for any
                        // device, so other screens can react.
                        if (MyApp.getInstance().currentDevice != null && MyApp.getInstance().currentDevice.device_pid.equals(device_pid)) {
                            if (MyApp.getInstance().currentGroupInfo != null) {
                                MyApp.getInstance().currentGroupInfo.backgroundurl = backgroundurl;
                            }
                        }
                        EventBus.getDefault().post(new ChatBgImageChangedEvent(device_pid));
                    } else if (type.equals("device_online")) {
                        String isonline = jsonObject.optString("isonline");
                        String device_pid = jsonObject.optString("device_pid");
                        DeviceOnlineStateChangedEvent deviceOnlineStateChangedEvent = new DeviceOnlineStateChangedEvent(device_pid, isonline);
                        EventBus.getDefault().post(deviceOnlineStateChangedEvent);
                        //如果是当前设备上线，延时刷新播放状态
                        if (isonline.equals("1") && MyApp.getInstance().currentDevice != null && device_pid.equals(MyApp.getInstance().currentDevice.device_pid)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (playManager != null) {
                                        playManager.getAndRefreshPlayState();
                                    }
                                }
                            }, 2000);


                        }

                        //如果是当前设备变成离线,并且在播放，那也刷新下状态
                        if (isonline.equals("0") && MyApp.getInstance().currentDevice != null && device_pid.equals(MyApp.getInstance().currentDevice.device_pid)
                                && playManager != null && playManager.playStateInfo != null
                                && playManager.playStateInfo.playtype == 2) {//在播放，切换按钮
                            playManager.playStateInfo.playstatus = PlayManager.PlayStatus_Stop;
                            playManager.refreshPlayState();
                        }
                    } else if (type.equals("deviceplaystatus")) {
                        //设备播放状态推送
                        ViseLog.e("---播放状态推送");
                        String device_pid = jsonObject.optString("device_pid");
                        // Play-status pushes are applied only when they target the current device,
                        // playManager has state and playtype is not 1. Any other push returns
                        // early.
                        if (MyApp.getInstance().currentDevice == null) {
                            return;
                        }
                        if (!MyApp.getInstance().currentDevice.device_pid.equals(device_pid)) {
                            return;
                        }
                        if (playManager == null || playManager.playStateInfo == null) {
                            return;
                        }
                        if (playManager.playStateInfo.playtype == 1) {
                            return;
                        }
                        // optInt yields 0 when the key is missing, so such a push matches neither
                        // 2 (Stop) nor 1 (Start) and changes nothing.
                        int deviceplay_status = jsonObject.optInt("deviceplay_status");
                        if (deviceplay_status == 2) { //暂停
                            playManager.playStateInfo.playstatus = PlayManager.PlayStatus_Stop;
                            playManager.refreshPlayState();
                        } else if (deviceplay_status == 1) { //播放
                            playManager.playStateInfo.playstatus = PlayManager.PlayStatus_Start;
                            playManager.refreshPlayState();

                            int deviceplay_type = jsonObject.optInt("deviceplay_type");
                            // Only deviceplay_type 3 carries track details. The "music_detail"
                            // object is copied into a new CurrentPlayMusicInfo, which replaces the
                            // current one and is handled by handleCurrentMusic.
                            if (deviceplay_type == 3) { //扣带
                                String deviceplay_id = jsonObject.optString("deviceplay_id");
                                JSONObject music_objecct = jsonObject.optJSONObject("music_detail");
                                int is_koudai = jsonObject.optInt("is_koudai");
                                if (music_objecct != null) {
                                    CurrentPlayMusicInfo currentPlayMusicInfo = new CurrentPlayMusicInfo();
                                    currentPlayMusicInfo.list_id = music_objecct.optInt("list_id");
                                    currentPlayMusicInfo.listdetail_id = music_objecct.optString("listdetail_id");
                                    currentPlayMusicInfo.is_koudai = is_koudai;
                                    currentPlayMusicInfo.cate_name = music_objecct.optString("cate_name");
                                    currentPlayMusicInfo.title = music_objecct.optString("title");
                                    currentPlayMusicInfo.author = music_objecct.optString("author");
                                    currentPlayMusicInfo.duration = music_objecct.optString("duration");
                                    currentPlayMusicInfo.url = music_objecct.optString("url");
                                    currentPlayMusicInfo.header_url = music_objecct.optString("header_url");
                                    currentPlayMusicInfo.lrc_content = music_objecct.optString("lrc_content");
                                    currentPlayMusicInfo.created_at = music_objecct.optLong("created_at");
                                    currentPlayMusicInfo.koudai_work_id = music_objecct.optString("koudai_work_id");
                                    currentPlayMusicInfo.koudai_audio_id = music_objecct.optString("koudai_audio_id");
                                    currentPlayMusicInfo.koudai_audio_url = music_objecct.optString("koudai_audio_url");

                                    playManager.currentPlayMusicInfo = currentPlayMusicInfo;

                                    ViseLog.e("---播放状态推送 "+currentPlayMusicInfo.title);

                                    playManager.handleCurrentMusic();
                                }

                            }
                        }
                    }else if (type.equals("dev_anfu_status")) {
                        //推送安抚状态更新
                        String deviceId = jsonObject.optString("device_pid");
                        DeviceAnfuStateChangedEvent deviceAnfuStateChangedEvent = new DeviceAnfuStateChangedEvent(deviceId);
                        // Every numeric field defaults to 0 when absent, so subscribers cannot
                        // tell a missing field from a real 0.
                        deviceAnfuStateChangedEvent.anfu_status = jsonObject.optInt("anfu_status");
                        deviceAnfuStateChangedEvent.anfu_music_id = jsonObject.optInt("anfu_music_id");
                        deviceAnfuStateChangedEvent.anfu_music_flag = jsonObject.optInt("anfu_music_flag");
                        deviceAnfuStateChangedEvent.anfu_volume = jsonObject.optInt("anfu_volume");
                        deviceAnfuStateChangedEvent.anfu_light_flag = jsonObject.optInt("anfu_light_flag");
                        deviceAnfuStateChangedEvent.anfu_light_brightness = jsonObject.optInt("anfu_light_brightness");
                        deviceAnfuStateChangedEvent.anfu_light_color = jsonObject.optInt("anfu_light_color");
                        deviceAnfuStateChangedEvent.anfu_music_timer = jsonObject.optInt("anfu_music_timer");
                        deviceAnfuStateChangedEvent.anfu_light_timer = jsonObject.optInt("anfu_light_timer");
                        deviceAnfuStateChangedEvent.anfu_music_name = jsonObject.optString("anfu_music_name");

                        EventBus.getDefault().post(deviceAnfuStateChangedEvent);

                        //安抚开启时，重置播放控制的播放暂停状态
                        if (deviceAnfuStateChangedEvent.anfu_status == 1 && playManager != null && playManager.playStateInfo != null
                                && playManager.playStateInfo.playtype == 2) {//在播放，切换按钮
                            playManager.playStateInfo.playstatus = PlayManager.PlayStatus_Pause;
                            playManager.refreshPlayState();
                        }

                    } else if (type.equals("updating")) {//更新推送
                        String left_time = jsonObject.optString("left_time");
                        String device_id = jsonObject.optString("device_pid");
                        // Only a non-empty, all-digit left_time is posted. For example "120"
                        // becomes 120, while "" or "-5" is dropped.
                        if (left_time != null && !TextUtils.isEmpty(left_time) && TextUtils.isDigitsOnly(left_time)) {
                            EventBus.getDefault().post(new FirmwareUpdateStateChangedEvent(device_id, Integer.valueOf(left_time)));
                        }
                    }else if (type.equals("dev_fw_version")){//版本更新完成
                        String new_version = jsonObject.optString("new_version");
                        String device_id = jsonObject.optString("device_pid");
                        EventBus.getDefault().post(new FirmwareUpdateCompleteEvent(device_id, new_version));
                    }
                }
            } else if (channel.equals("app-connect")) {
                String action = jsonObject.optString("action");
                // A heartbeat reply cancels the pending 3-second timeout. A reply that arrives
                // after the timeout has already fired cannot undo the reset it caused.
                if (action.equals("heartbeat-back")) {
                    handler.removeCallbacks(heartTimeOutRunnable);
                }
            }
        } catch (JSONException e) {

        }

    }

    @Override
    public void onSocketFailed(String err) {
        //先延时再链接
        //10s后连接
        MyUtils.writelog("------ onSocketFailed:" + err);
        // Clears the heartbeat, its timeout, any earlier retry and any pending play refresh, so
        // each failure leaves exactly one pending reconnect. The heartbeat resumes only after the
        // next onSocketConnected.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reConnectSocket();
            }
        }, 10000);
    }

    public void sendToSocket(String msg) {
        ViseLog.e("--- socket send:" + msg);
        // Messages are silently dropped unless the client is in the Connected state. Nothing is
        // queued for later.
        if (socketClient != null && socketClient.getState() == SocketClient.SocketState.Connected) {
            socketClient.send(msg);
        }
    }

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // If the user logs out, this returns before startHeartBeat, which ends the repeating
            // chain.
            if (MyApp.getInstance().accountInfo == null) {
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", "app-connect");
                jsonObject.put("action", "heartbeat");
                jsonObject.put("uid", MyApp.getInstance().accountInfo.uid + "");
                sendToSocket(jsonObject.toString());

                // Removing before posting keeps at most one timeout pending, so each heartbeat
                // gets a fresh 3-second window for its reply.
                handler.removeCallbacks(heartTimeOutRunnable);
                handler.postDelayed(heartTimeOutRunnable, 3000);//等3秒，如果没有心跳返回

            } catch (JSONException e) {
            }
            // Reschedules itself, so heartbeats repeat every MConfig.SocketHeartInterval for as
            // long as an account exists.
            startHeartBeat();
        }
    };

    private Runnable heartTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping the client first makes reConnectSocket's isConnected check fail, so a new
            // client is always built with the stored URL.
            resetSocket();
            reConnectSocket();
        }
    };

    /**
     * Remove-then-post means calling this again, as onSocketConnected does after each reconnect,
     * restarts the interval rather than stacking a second heartbeat.
     */
    public void startHeartBeat() {
        if (MyApp.getInstance().accountInfo != null) {
            handler.removeCallbacks(heartBeatRunnable);
            handler.postDelayed(heartBeatRunnable, MConfig.SocketHeartInterval);
        }
    }

    /**
     * Cancels only the next heartbeat. A timeout that is already pending can still fire and
     * reconnect.
     */
    public void stopHeartBeat() {
        handler.removeCallbacks(heartBeatRunnable);
    }


    @Override
    public void onNetworkStateChanged(boolean state) {

        ViseLog.e(" onNetworkStateChanged :" + state);
        MyUtils.writelog(" onNetworkStateChanged :" + state);
        // Only a restored network triggers a reconnect. Losing the network does nothing here, and
        // the socket's own failure callback handles the retry.
        if (state){
            reConnectSocket();
        }
    }

    @Override
    public void onBluetoothStateChanged(boolean state) {

    }

    @Override
    public void onLocationServiceChanged(boolean state) {

    }


}
