/*
 * Runs a bound, sticky Android service that owns one websocket connection and turns server pushes
 * into EventBus events. A caller binds, gets the instance through LocalBinder and calls
 * startConnectSocket with a URL. When the socket connects, it sends a register message and starts
 * a heartbeat posted on the main looper. Each incoming JSON message is dispatched by channel and
 * type to an event or to shared app state. On failure it closes the client and reconnects to the
 * remembered URL. socketClient, socketUrl and the handler are the state shared across these
 * callbacks.
 */
package com.zenlavex.rocket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zenlavex.lib_websocket.SocketClient;
import com.zenlavex.lib_websocket.SocketListener;
import com.zenlavex.rocket.ChatMessageInfo;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.event.ChatBgImageChangedEvent;
import com.zenlavex.rocket.event.DeviceOnlineStateChangedEvent;
import com.zenlavex.rocket.event.ReceiveChatMsgEvent;
import com.vise.log.ViseLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements SocketListener {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Bound to the main looper, so the heartbeat runnable runs on the main thread whichever thread
     * calls startHeartBeat.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed, though
        // the socket is only reopened once startConnectSocket is called again.
        return Service.START_STICKY;
    }

    SocketClient socketClient;
    private String socketUrl;


    @Override
    public void onCreate() {
        super.onCreate();

        ViseLog.e("--- MainService onCreate");
    }

    @Override
    public void onDestroy() {
        // The heartbeat is cancelled before the socket is closed so no pending beat runs against a
        // client being torn down.
        stopHeartBeat();
        if (socketClient != null) {
            resetSocket();
        }
        super.onDestroy();
    }

    /**
     * Handed to every binder client; getService returns this same instance, so all callers share
     * one socket.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * Assumes socketClient is non-null; callers check first, or reach it through the failure path,
     * where a client exists.
     */
    public void resetSocket() {
        socketClient.close();
        socketClient = null;
    }

    public void startConnectSocket(String socketUrl) {
        // The URL is stored before the early return, so a later reconnect uses the most recent URL
        // even if a client already existed.
        this.socketUrl = socketUrl;
        // Keeps at most one client: a second call while one exists only updates socketUrl.
        if (socketClient != null) {
            return;
        }
        ViseLog.e("--- startConnectSocket");
        socketClient = new SocketClient();
        socketClient.setSocketListener(this);
        socketClient.connect(socketUrl);
    }

    private void reConnectSocket() {
        resetSocket();
        startConnectSocket(socketUrl);
    }

    @Override
    public void onSocketConnected() {
        ViseLog.e("--- socket onConnected");
        // Registration is sent only with a logged-in account. startHeartBeat repeats that check,
        // so with no account nothing is sent at all.
        if (MyApp.getInstance().accountInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", "app-connect");
                jsonObject.put("action", "register");
                // The uid is sent as a string, e.g. uid 42 becomes "42"; the heartbeat uses the
                // same format.
                jsonObject.put("uid", "" + MyApp.getInstance().accountInfo.uid);
                sendToSocket(jsonObject.toString());
            } catch (JSONException e) {
            }
        }
        startHeartBeat();
    }

    @Override
    public void onSocketReceiveMsg(String msg) {
        try {
            // Text that is not valid JSON throws JSONException, which is swallowed, so that
            // message is dropped.
            JSONObject jsonObject = new JSONObject(msg);
            String channel = jsonObject.optString("channel");
            if (channel != null) {
                if (channel.equals("push-app-message")) {
                    String type = jsonObject.optString("type");
                    if (type != null) {
                        if (type.equals("leave_msg")) {
                            String created_at = jsonObject.optString("created_at");

                            String content = jsonObject.optString("content");
                            String uid = jsonObject.optString("uid");
                            String user_headerimg = jsonObject.optString("user_headerimg");
                            String duration = jsonObject.optString("duration");

                            // A left message becomes an incoming chat item: content is used as the
                            // message URL, and "left" marks it as from the other side.
                            ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
                            chatMessageInfo.created_at = created_at;
                            chatMessageInfo.message_url = content;
                            chatMessageInfo.left_right = "left";
                            chatMessageInfo.duration = duration;
                            chatMessageInfo.head_img = user_headerimg;
                            EventBus.getDefault().post(new ReceiveChatMsgEvent(chatMessageInfo));
                        } else if (type.equals("change_message_background")) {
                            String backgroundurl = jsonObject.optString("backgroundurl");

                            // The shared group info is updated before the event is posted, so
                            // subscribers reading currentGroupInfo see the new background URL.
                            if (MyApp.getInstance().currentGroupInfo != null) {
                                MyApp.getInstance().currentGroupInfo.backgroundurl = backgroundurl;
                            }
                            EventBus.getDefault().post(new ChatBgImageChangedEvent());
                        } else if (type.equals("device_online")) {
                            String isonline = jsonObject.optString("isonline");
                            String device_pid = jsonObject.optString("device_pid");
                            EventBus.getDefault().post(new DeviceOnlineStateChangedEvent(device_pid, isonline));
                        } else if (type.equals("deviceplaystatus")) {
                            int deviceplay_status = jsonObject.optInt("deviceplay_status");
                        }

                    }
                }

            }
        } catch (JSONException e) {
        }

    }

    @Override
    public void onSocketFailed() {
        // Any failure triggers an immediate reconnect to socketUrl, with no delay or retry limit
        // in this code.
        reConnectSocket();
    }


    public void sendToSocket(String msg) {
        ViseLog.e("--- socket send:" + msg);
        // Messages are sent only while the client reports Connected. Otherwise they are dropped
        // with no queue, though still logged above.
        if (socketClient != null) {
            if (socketClient.getState() == SocketClient.SocketState.Connected) {
                socketClient.send(msg);
            }

        }
    }


    public void startHeartBeat() {
        if (MyApp.getInstance().accountInfo != null) {
            // Removing before posting keeps at most one pending heartbeat, so repeated calls, such
            // as a reconnect, do not speed up the rate.
            handler.removeCallbacks(heartBeatRunnable);
            handler.postDelayed(heartBeatRunnable, MConfig.SocketHeartInterval);
        }
    }

    /**
     * Each run sends one heartbeat and reschedules itself through startHeartBeat. The loop stops
     * when the account is gone or stopHeartBeat is called.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (MyApp.getInstance().accountInfo != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", "app-connect");
                    jsonObject.put("action", "heartbeat");
                    jsonObject.put("uid", "" + MyApp.getInstance().accountInfo.uid);
                    sendToSocket(jsonObject.toString());
                } catch (JSONException e) {
                }

                startHeartBeat();
            }
        }
    };

    public void stopHeartBeat() {
        handler.removeCallbacks(heartBeatRunnable);
    }
}
