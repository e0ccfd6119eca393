package com.calrevan.app.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.ui.activity.AccountInfoActivity;
import com.calrevan.app.ui.activity.GuideActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.mine.PrivacyActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.standin.Req;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-6: cold start and routing, privacy, guide, push token, session expiry. */
public class StartJobsTest extends AppTestSupport {
    private static int counter;

    private static String mobile() {
        return "1390601" + String.format("%04d", ++counter);
    }

    @Test
    public void job01_coldStartShowsSplashAndOpensTheOnlyDevice() {
        int uid = loginNewAccount(mobile());
        String pid = server.addDevice();
        server.bindDevice(uid, pid);
        MySPUtils.getInstance().saveGuideHasShown(true);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView splash = launch.findViewById(R.id.iv_splash);
        // The server's image replaces the layout's placeholder.
        waitUntil(() -> splash.getDrawable() != null
                && shadowOf(splash.getDrawable()).getCreatedFromResId() != R.drawable.ic_placeholder);
        assertEquals("GET", server.lastRequest("media/start.png").method);
        assertEquals(server.serverUrl() + "media/start.png", MySPUtils.getInstance().getSplashURL());
        assertEquals("GET", server.lastRequest("app/info").method);

        DeviceMainActivity home = next(launch, DeviceMainActivity.class);
        assertEquals(pid, ((DeviceInfo) home.getIntent().getSerializableExtra("DeviceInfo")).device_pid);
        waitUntil(launch::isFinishing); // the device list's answer starts the home, then finishes the splash
        waitUntil(() -> server.isRegistered(uid));

        // A user without exactly one device lands on the home list.
        loginNewAccount(mobile());
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next(again, MainActivity.class);
    }

    @Test
    public void rule_chatLaunchLeavesTheSplashWhenLoggedOutOrTheDeviceListFails() {
        MySPUtils.getInstance().saveGuideHasShown(true);
        Intent chat = new Intent().putExtra("ShowChat", true).putExtra("DevicePid", "P1");
        next(open(LaunchActivity.class, chat), LoginActivity.class);

        loginNewAccount(mobile());
        server.setNextCode("user-dev/list", 1);
        next(open(LaunchActivity.class, chat), MainActivity.class);
    }

    @Test
    public void job02_privacyCancelClosesAgreeContinuesForGood() {
        MySPUtils.getInstance().savePrivacyAgreed(false);
        MySPUtils.getInstance().saveGuideHasShown(true);

        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForDialog().findViewById(R.id.tv_message_cancel).performClick();
        assertTrue(first.isFinishing());
        assertFalse(MySPUtils.getInstance().getPrivacyAgreed());

        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.tv_message_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(MySPUtils.getInstance().getPrivacyAgreed());
        next(second, LoginActivity.class);

        int shown = ShadowDialog.getShownDialogs().size();
        LaunchActivity third = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next(third, LoginActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void job03_privacyLinkShowsThePolicyFromTheServer() {
        MySPUtils.getInstance().savePrivacyAgreed(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView message = waitForDialog().findViewById(R.id.tv_message_message);
        Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);

        PrivacyActivity privacy = next(launch, PrivacyActivity.class);
        WebView web = privacy.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
        assertEquals("GET", server.lastRequest("app/get-user-privacy").method);
    }

    @Test
    public void job04_guidePagesThenStartOpensLogin() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GuideActivity guide = next(launch, GuideActivity.class);
        assertTrue(MySPUtils.getInstance().getGuideHasShown());

        ViewPager2 pager = guide.findViewById(R.id.viewpager2);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertFalse(pager.findViewById(R.id.btn_start).isShown());
        pager.setCurrentItem(2, false);
        idle(100);
        android.view.View start = pager.findViewById(R.id.btn_start);
        assertTrue(start.isShown());
        start.performClick();
        next(guide, LoginActivity.class);
    }

    @Test
    public void job05_pushTokenRegisteredAndUploadedForTheLoggedInUser() {
        loginNewAccount(mobile());
        String token = MyApp.getInstance().accountInfo.token;
        waitUntil(() -> server.lastRequest("auth/bind-upushtoken") != null
                && token.equals(server.lastRequest("auth/bind-upushtoken").token));

        String pushToken = MyApp.getInstance().getUPushDeviceToken();
        assertFalse(pushToken.isEmpty());
        Req upload = server.lastRequest("auth/bind-upushtoken");
        assertEquals("POST", upload.method);
        assertEquals(pushToken, upload.param("upush_device_token"));
        waitUntil(() -> pushToken.equals(MySPUtils.getInstance().getUPushToken()));
    }

    @Test
    public void job06_expiredTokenOpensLoginWhichClearsTheSession() {
        loginNewAccount(mobile());
        MyApp.getInstance().accountInfo.token = "expired";

        AccountInfoActivity screen = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        LoginActivity login = next(screen, LoginActivity.class);
        assertEquals("expired", server.lastRequest("user-dev/list").token);
        assertNull(MyApp.getInstance().accountInfo);
        assertNull(MyCacheDiskUtils.getInstance().getAccountInfo());
        assertFalse(login.isFinishing());
    }
}
