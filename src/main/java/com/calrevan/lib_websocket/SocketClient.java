package com.calrevan.lib_websocket;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One websocket connection on OkHttp. connect opens it asynchronously; the outcome and every text
 * frame reach the SocketListener on the main thread. A client is used for one connection: after
 * close() (or a failure) the caller makes a new one.
 */
public class SocketClient {

    public enum SocketState {
        Idle, Connecting, Connected, Closed, Failed
    }

    /**
     * One client per connection: an open websocket holds a dispatcher thread and a per-host slot for
     * its whole life, so a shared dispatcher would stall new connections behind old ones. No ping
     * interval: the app sends its own heartbeat.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SocketState state = SocketState.Idle;
    private WebSocket webSocket;
    private SocketListener socketListener;

    public SocketClient() {
    }

    public void setSocketListener(SocketListener listener) {
        this.socketListener = listener;
    }

    /**
     * Opens url (ws:// or wss://). Ignored while connecting or connected.
     */
    public synchronized void connect(String url) {
        if (state == SocketState.Connecting || state == SocketState.Connected) {
            return;
        }
        state = SocketState.Connecting;
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            state = SocketState.Failed;
            notifyFailed("bad url: " + url);
            return;
        }
        webSocket = httpClient.newWebSocket(request, new Listener());
    }

    public boolean isConnected() {
        return state == SocketState.Connected;
    }

    public SocketState getState() {
        return state;
    }

    /**
     * Sends one text frame; dropped unless connected.
     */
    public synchronized void send(String text) {
        if (state == SocketState.Connected && webSocket != null) {
            webSocket.send(text);
        }
    }

    /**
     * Closes the connection normally (code 1000). No callback follows, not even onSocketFailed.
     */
    public synchronized void close() {
        state = SocketState.Closed;
        if (webSocket != null) {
            WebSocket ws = webSocket;
            webSocket = null;
            if (!ws.close(1000, "close")) {
                ws.cancel();
            }
        }
    }

    private void notifyFailed(final String err) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A close() made meanwhile wins: the caller no longer wants this connection.
                if (state != SocketState.Closed && socketListener != null) {
                    socketListener.onSocketFailed(err);
                }
            }
        });
    }

    /**
     * Ignores events of a socket that is no longer this client's current one (after close()).
     */
    private class Listener extends WebSocketListener {

        private boolean isCurrent(WebSocket ws) {
            synchronized (SocketClient.this) {
                return ws == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (SocketClient.this) {
                if (ws != webSocket) {
                    return;
                }
                state = SocketState.Connected;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(ws) && socketListener != null) {
                        socketListener.onSocketConnected();
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket ws, final String text) {
            if (!isCurrent(ws)) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent(ws) && socketListener != null) {
                        socketListener.onSocketReceiveMsg(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // The server closes: answer its close frame, and report the lost connection.
            ws.close(code, reason);
            lost(ws, "closed by server: " + code + " " + reason);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            lost(ws, "closed: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            lost(ws, String.valueOf(t));
        }

        private void lost(WebSocket ws, String err) {
            synchronized (SocketClient.this) {
                if (ws != webSocket) {
                    return;
                }
                webSocket = null;
                state = SocketState.Failed;
            }
            notifyFailed(err);
        }
    }
}
