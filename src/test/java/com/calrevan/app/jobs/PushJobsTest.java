package com.calrevan.app.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyPushService;
import com.calrevan.app.PushClickActivity;
import com.calrevan.app.R;
import com.calrevan.app.bean.NotificationInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.NotificationRouteActivity;
import com.calrevan.app.ui.activity.WebActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.mine.PushMsgListActivity;
import com.calrevan.standin.Req;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 116-119: push messages, notifications and the two routing screens. */
public class PushJobsTest extends AppTestSupport {
    private static int counter;
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String mobile() {
        return "1361160" + String.format("%04d", ++counter);
    }

    private static String push(String afterOpen, String url, String type, String pid) {
        return "{\"msg_id\":\"m" + counter + "\",\"body\":{\"title\":\"小歌豚\",\"text\":\"新消息" + counter
                + "\",\"ticker\":\"t\",\"after_open\":\"" + afterOpen + "\",\"url\":\"" + url + "\"}"
                + (type == null ? "" : ",\"extra\":{\"type\":\"" + type + "\",\"device_pid\":\"" + pid + "\",\"msgid\":\"1160" + counter + "\"}")
                + "}";
    }

    /** The push service's part: starts MyPushService with the message, as the push channel does. */
    private Notification deliver(String json) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).size();
        Robolectric.buildService(MyPushService.class, new Intent(app(), MyPushService.class).putExtra("body", json))
                .create().startCommand(0, 1);
        waitUntil(() -> shadowOf(nm).size() > before);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Every activity started since the last call, in start order. */
    private static List<Intent> started(Activity from) {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) list.add(i);
        Collections.reverse(list);
        return list;
    }

    private static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return names;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private Intent routeIntent(String json) {
        return new Intent(app(), NotificationRouteActivity.class)
                .putExtra("NotificationInfo", GsonUtils.fromJson(json, NotificationInfo.class));
    }

    private Intent clickIntent(String json) {
        return new Intent(app(), PushClickActivity.class).putExtra("body", json);
    }

    private MainActivity homeWithDevice(String pid) {
        MainActivity home = open(MainActivity.class, new Intent(app(), MainActivity.class));
        waitUntil(() -> home.deviceListAdapter.getData() != null && home.deviceListAdapter.getData().size() == 1);
        assertEquals(pid, home.deviceListAdapter.getData().get(0).device_pid);
        return home;
    }

    /**
     * EventBus's main-thread poster stays stuck when an earlier test ended with one of its posts still queued (the
     * looper is reset between tests); this test needs a background post delivered, so it starts with a fresh bus.
     */
    private static void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Test
    public void job116_pushShowsNotificationAndSystemNoticeRefreshesHomeDot() throws Exception {
        freshEventBus();
        int uid = loginNewAccount(mobile());
        MainActivity home = open(MainActivity.class, new Intent(app(), MainActivity.class));
        View dot = home.findViewById(R.id.view_msg_dot);
        waitUntil(() -> server.lastRequest("user/message-noread-number") != null && dot.getVisibility() == View.VISIBLE);
        Req asked = server.lastRequest("user/message-noread-number");

        server.addSystemMessage(uid, "通知", "系统维护");
        Notification n = deliver(push("go_app", "", "system_notice", ""));

        assertEquals("2000", n.getChannelId());
        assertEquals("小歌豚", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新消息" + counter, n.extras.getString(Notification.EXTRA_TEXT));
        waitUntil(() -> server.lastRequest("user/message-noread-number") != asked);
        assertEquals(View.VISIBLE, dot.getVisibility());
        home.finish();
    }

    @Test
    public void job117_tapNotificationOpensMessageList() {
        int uid = loginNewAccount(mobile());
        server.addSystemMessage(uid, "新品上架", "点开看看");
        Notification n = deliver(push("go_app", "", "system_notice", ""));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NotificationRouteActivity route = open(NotificationRouteActivity.class, tap);
        assertTrue(route.isFinishing());
        PushMsgListActivity list = next(route, PushMsgListActivity.class);
        waitUntil(() -> shows(list.getWindow().getDecorView(), "新品上架"));
    }

    @Test
    public void job118_vendorClickStoresUnreadAndOpensDeviceChat() {
        int uid = loginNewAccount(mobile());
        String pid = server.addDevice();
        server.bindDevice(uid, pid);

        PushClickActivity click = open(PushClickActivity.class, clickIntent(push("go_app", "", "new_leave_message", pid)));

        assertEquals("1160" + counter, new UnreadChatMsgDB().findByDevicePid(pid).get(0).msgid);
        LaunchActivity launch = next(click, LaunchActivity.class);
        DeviceMainActivity device = next(launch, DeviceMainActivity.class);
        assertTrue(device.inChatFragment);
        assertEquals(View.VISIBLE, device.findViewById(R.id.view_navi_msg_dot).getVisibility());
        device.finish();
    }

    @Test
    public void job119_pushedWebLinkOpensWebPage() {
        loginNewAccount(mobile());
        String url = server.serverUrl() + "news/1.html";

        PushClickActivity click = open(PushClickActivity.class, clickIntent(push("go_url", url, null, null)));

        List<Intent> stack = started(click);
        assertEquals(Arrays.asList("MainActivity", "PushMsgListActivity", "WebActivity"), names(stack));
        WebActivity web = open(WebActivity.class, stack.get(2));
        assertFalse(web.isFinishing());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
    }

    @Test
    public void notificationRoute_goAppGoUrlAndLeaveMessageWithAndWithoutHome() {
        // home screens other tests left open are gone, as in a fresh process
        for (Activity old; (old = ActivityStackManager.getInstance().findActivity(MainActivity.class.getName())) != null; ) {
            ActivityStackManager.getInstance().onActivityDestroyed(old);
        }
        int uid = loginNewAccount(mobile());
        String pid = server.addDevice();
        server.bindDevice(uid, pid);
        String url = server.serverUrl() + "news/2.html";

        Activity a = open(NotificationRouteActivity.class, routeIntent(push("go_app", "", null, null)));
        assertEquals(Arrays.asList("PushMsgListActivity"), names(started(a)));
        List<Intent> web = started(open(NotificationRouteActivity.class, routeIntent(push("go_url", url, null, null))));
        assertEquals(Arrays.asList("PushMsgListActivity", "WebActivity"), names(web));
        assertEquals(url, web.get(1).getStringExtra("url"));
        assertTrue(started(open(NotificationRouteActivity.class, routeIntent(push("go_url", "ftp://x", null, null)))).isEmpty());

        // a leave message with no home screen holding that device opens the home screen
        String leave = push("go_app", "", "new_leave_message", pid);
        assertEquals(Arrays.asList("MainActivity"), names(started(open(NotificationRouteActivity.class, routeIntent(leave)))));

        MainActivity home = homeWithDevice(pid);
        started(home);
        List<Intent> chat = started(open(NotificationRouteActivity.class, routeIntent(leave)));
        assertEquals(Arrays.asList("DeviceMainActivity"), names(chat));
        assertTrue(chat.get(0).getBooleanExtra("ShowChat", false));
        assertFalse(home.isFinishing());
        home.finish();
    }

    @Test
    public void pushClick_goAppGoUrlLeaveMessageAndFallbacks() {
        loginNewAccount(mobile());
        List<String> list = Arrays.asList("MainActivity", "PushMsgListActivity");
        assertEquals(list, names(started(open(PushClickActivity.class, clickIntent(push("go_app", "", null, null))))));
        assertEquals(list, names(started(open(PushClickActivity.class, clickIntent(push("go_app", "", "system_notice", ""))))));

        List<Intent> leave = started(open(PushClickActivity.class, clickIntent(push("go_app", "", "new_leave_message", "P77"))));
        assertEquals(Arrays.asList("LaunchActivity"), names(leave));
        assertEquals("P77", leave.get(0).getStringExtra("DevicePid"));
        assertTrue(leave.get(0).getBooleanExtra("ShowChat", false));

        assertEquals(Arrays.asList("LaunchActivity"), names(started(open(PushClickActivity.class, clickIntent("not json")))));
        assertEquals(Arrays.asList("LaunchActivity"), names(started(open(PushClickActivity.class, clickIntent(push("go_url", "ftp://x", null, null))))));
    }
}
