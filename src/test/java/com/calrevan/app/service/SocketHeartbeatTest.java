package com.calrevan.app.service;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.lib_websocket.SocketClient;

import org.junit.Test;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/** MainService's websocket: register on connect, heartbeat with a 3 s reply timeout, reconnect. */
public class SocketHeartbeatTest extends AppTestSupport {

    /** Runs the clock in small steps, so replies coming over the network get their turn. */
    private static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            idle(50);
            sleep(5);
        }
    }

    @Test
    public void heartbeatUnansweredFor3sReconnects() {
        int uid = loginNewAccount("13620000001");
        service.startConnectSocket(MConfig.SocketURL);
        waitUntil(() -> server.isRegistered(uid));
        SocketClient first = service.socketClient;
        try {
            // heartbeats run SocketHeartInterval after each (re)start; answered ones keep the connection
            service.startHeartBeat();
            idle(MConfig.SocketHeartInterval);
            pass(3500);
            assertSame(first, service.socketClient);

            server.answerHeartbeats = false;
            service.startHeartBeat();
            idle(MConfig.SocketHeartInterval);
            pass(2900);
            assertSame(first, service.socketClient);
            pass(200);
            assertNotSame(first, service.socketClient);
            server.answerHeartbeats = true;
            waitUntil(() -> service.socketClient.isConnected() && server.isRegistered(uid));
        } finally {
            server.answerHeartbeats = true;
            service.stopHeartBeat();
            service.resetSocket();
        }
    }
}
