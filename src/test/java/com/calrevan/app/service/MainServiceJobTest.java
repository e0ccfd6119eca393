package com.calrevan.app.service;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.ui.activity.Activity2;
import com.calrevan.app.ui.activity.register.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 120: MainService keeps the websocket session (in this package to see which client it holds). */
public class MainServiceJobTest extends AppTestSupport {

    /** Drops the session on the stand-in's side and waits until the app sees the failure. */
    private static void networkFails(MainService service, int uid) {
        server.dropSockets(uid);
        waitUntil(() -> !service.socketClient.isConnected());
    }

    /** Registered again well before the 10 s retry after a failure could have run. */
    private static void registersAgainAtOnce(MainService service, int uid) {
        long start = SystemClock.uptimeMillis();
        while (!server.isRegistered(uid) || !service.socketClient.isConnected()) {
            assertTrue("not registered again at once", SystemClock.uptimeMillis() - start < 5000);
            idle(10);
            sleep(10);
        }
    }

    @Test
    public void job120_mainServiceKeepsSessionAlive() throws Exception {
        int uid = loginNewAccount("13612000001");
        ActivityController<Activity2> screen = Robolectric.buildActivity(Activity2.class).setup();
        MyApp.getInstance().bindService();
        waitUntil(() -> server.isRegistered(uid));

        // the heartbeat and its 3 s reply timeout: SocketHeartbeatTest

        // after a failure: again 10 s later
        networkFails(service, uid);
        idle(10000);
        waitUntil(() -> server.isRegistered(uid));

        // on network regain
        networkFails(service, uid);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        registersAgainAtOnce(service, uid);

        // on return to the foreground
        screen.pause().stop();
        networkFails(service, uid);
        screen.restart();
        registersAgainAtOnce(service, uid);

        // the login screen ends the session for good
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitUntil(() -> !server.isRegistered(uid));
        idle(MConfig.SocketHeartInterval + 10000);
        sleep(200);
        idle(10);
        assertFalse(server.isRegistered(uid));
        screen.pause().stop().destroy();
    }
}
