package com.calrevan.lib_websocket;

/**
 * Events of a SocketClient, delivered on the main thread.
 */
public interface SocketListener {
    void onSocketConnected();

    /**
     * One text frame as received.
     */
    void onSocketReceiveMsg(String msg);

    /**
     * The connection could not be opened, or it was lost or closed by the server. Not called
     * after SocketClient.close().
     */
    void onSocketFailed(String err);
}
