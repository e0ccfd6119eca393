package com.calrevan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.blankj.utilcode.util.GsonUtils;
import com.calrevan.app.bean.AccountInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.service.MainService;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;
import com.calrevan.standin.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the backend stand-in on loopback, the app pointed at it, and the user's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected static BackendStandIn server;
    /** The app's MainService as Android hosts it: created, and handed to MyApp.bindService() when the app binds it. */
    protected MainService service;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = new BackendStandIn();
            server.start();
        }
        server.applyToMConfig();
        MySPUtils.getInstance().savePrivacyAgreed(true);
        // The app's and ButterKnife's double-tap guards are process-wide, while the clock starts over in each test.
        Field lastClick = MyUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -10000L);
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.setBoolean(null, true);
        // Created directly rather than through create(), which would also run the main looper's queue before the test.
        service = Robolectric.buildService(MainService.class).get();
        service.onCreate();
        shadowOf(MyApp.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApp.getInstance(), MainService.class), service.onBind(null));
    }

    @After
    public void closeWhatTheTestLeftOpen() throws Exception {
        // Replies still on their way land in this test, not in the next one's screens.
        sleep(150);
        idle(100);
        // Robolectric does not destroy finished screens, so they would stay EventBus subscribers in later tests.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        ActivityStackManager.getInstance().finishAllActivities();
        idle(100);
        // the media cache is the app's, in its cache dir: the next test's app (a fresh install) builds its own
        Field proxy = MediaPlayerCacheUtils.class.getDeclaredField("proxy");
        proxy.setAccessible(true);
        proxy.set(MediaPlayerCacheUtils.getInstance(), null);
        service.stopHeartBeat();
        service.resetSocket();
        AppStateMonitor.getInstance().removeStateCallback(service);
    }

    /** A fresh account on the stand-in, logged in on the phone as LoginActivity's success path leaves it. */
    protected int loginNewAccount(String mobile) {
        int uid = server.addAccount(mobile, "pass1234");
        AccountInfo info = GsonUtils.fromJson(server.accountJson(uid), AccountInfo.class);
        MyCacheDiskUtils.getInstance().cacheAccountInfo(info);
        MyApp.getInstance().accountInfo = info;
        return uid;
    }

    /** Runs the main looper (and the clock, a step at a time) until the condition holds, while HTTP threads work. */
    protected static void waitUntil(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                fail("condition not reached");
            }
            idle(50);
            sleep(20);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the activity to start another one, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        Intent intent = holder[0];
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected static Dialog waitForDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
