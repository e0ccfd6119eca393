package com.calrevan.app.jobs;

import android.content.Intent;


import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyApp;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.standin.Model.Device;
import com.calrevan.standin.Req;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device home reached from the app's start, for the device, soothing and playback jobs. */
public abstract class DeviceHomeSupport extends AppTestSupport {
    protected static final String CMD = "user-dev/send-cmd-dev";
    private static int counter;
    protected int uid;
    protected String pid;
    protected DeviceMainActivity home;
    protected ActivityController<LaunchActivity> launch;
    protected ActivityController<DeviceMainActivity> homeController;

    /** Logged in with one bound device: the app's start lands on its home (the Anfu tab). */
    protected DeviceMainActivity openHome() {
        uid = loginNewAccount("1380034" + String.format("%04d", ++counter));
        pid = server.addDevice();
        server.bindDevice(uid, pid);
        MySPUtils.getInstance().saveGuideHasShown(true);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(launch.get()).getNextStartedActivity()) != null);
        assertEquals(DeviceMainActivity.class.getName(), started[0].getComponent().getClassName());
        homeController = Robolectric.buildActivity(DeviceMainActivity.class, started[0]).setup();
        home = homeController.get();
        waitUntil(() -> MyApp.getInstance().currentGroupInfo != null && server.isRegistered(uid));
        return home;
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.finish();
            idle(600);
        }
    }

    /** Runs the user's action and waits until the request on path was answered (the loading dialog closed). */
    protected void send(String path, Runnable action) {
        Req before = server.lastRequest(path);
        idle(600); // the app drops taps inside its fast-click window
        action.run();
        waitUntil(() -> server.lastRequest(path) != before
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    protected Device device() {
        return server.device(pid);
    }

    protected String sent(String path, String key) {
        return server.lastRequest(path).param(key);
    }

    /** A second family member bound to the device; returns the uid. */
    protected int secondMember() {
        int other = server.addAccount("1390034" + String.format("%04d", counter), "pass1234");
        server.bindDevice(other, pid);
        return other;
    }

    /** The other family member's phone calls the backend (form params as key, value, ...). */
    protected void otherUserCalls(int other, String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder().add("device_pid", pid);
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.serverUrl() + path).header("token", server.issueToken(other))
                .post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":0"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
