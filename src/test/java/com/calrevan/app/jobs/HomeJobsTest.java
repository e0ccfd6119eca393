package com.calrevan.app.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.widget.view.SwitchButton;



import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-25: the home screen's device list. */
public class HomeJobsTest extends AppTestSupport {
    private static int counter;
    private ActivityController<MainActivity> controller;
    private int uid;

    private String mobile() {
        return String.format("1377107%04d", ++counter);
    }

    /** A logged-in account with the given number of devices bound, the home screen open and its list loaded. */
    private MainActivity home(int devices) {
        uid = loginNewAccount(mobile());
        for (int i = 0; i < devices; i++) {
            server.bindDevice(uid, server.addDevice());
        }
        return loaded(Robolectric.buildActivity(MainActivity.class), devices);
    }

    private MainActivity loaded(ActivityController<MainActivity> home, int devices) {
        controller = home.setup();
        MainActivity main = controller.get();
        String token = MyApp.getInstance().accountInfo.token;
        waitUntil(() -> main.deviceListAdapter.getData() != null && rows(main) == devices
                && token.equals(server.lastRequest("user-dev/list").token));
        sleep(100);
        idle(1100);
        return main;
    }

    @After
    public void closeHome() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish();
            sleep(100); // replies already under way land before the views go
            idle(1100);
            controller.pause().stop().destroy();
        }
    }

    private static int rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }

    private static View row(MainActivity main, int position) {
        rows(main);
        return ((RecyclerView) main.findViewById(R.id.recyclerview)).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 700, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 500, 700, 0));
    }

    @Test
    public void job19_deviceListWithRefreshEmptyViewAndRetry() {
        // the app starts for a returning user with no device yet: splash, then home
        uid = loginNewAccount(mobile());
        MySPUtils.getInstance().saveGuideHasShown(true);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent[] to = new Intent[1];
        waitUntil(() -> (to[0] = shadowOf(launch.get()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), to[0].getComponent().getClassName());
        launch.pause().stop().destroy();
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class, to[0]), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());

        // a device is bound elsewhere; pulling the list down shows it with its battery and soothing state
        String pid = server.addDevice();
        server.bindDevice(uid, pid);
        server.device(pid).power = "45";
        pullDown(main.findViewById(R.id.refreshLayout));
        waitUntil(() -> rows(main) == 1);
        View row = row(main, 0);
        assertEquals("45%", text(row, R.id.tv_battery));
        assertEquals("已关闭", text(row, R.id.tv_playing_name));
        assertFalse(((SwitchButton) row.findViewById(R.id.switch_anfu)).isChecked());
        assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());

        // the list cannot be fetched: the network-error cover; a tap on it loads again
        idle(1000);
        server.setNextCode("user-dev/list", -2);
        pullDown(main.findViewById(R.id.refreshLayout));
        TextView[] cover = new TextView[1];
        waitUntil(() -> (cover[0] = errorCover(main)) != null);
        cover[0].performClick();
        waitUntil(() -> errorCover(main) == null && rows(main) == 1);
    }

    private static TextView errorCover(MainActivity main) {
        android.view.ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains("网络连接失败")) return (TextView) v;
        }
        return null;
    }

    @Test
    public void job20_tapRowOpensTheDevice() {
        MainActivity main = home(2);
        row(main, 1).findViewById(R.id.layout_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceMainActivity.class.getName(), intent.getComponent().getClassName());
        DeviceInfo opened = (DeviceInfo) intent.getSerializableExtra("DeviceInfo");
        assertEquals(main.deviceListAdapter.getItem(1).device_pid, opened.device_pid);
    }

    @Test
    public void job21_soothingSwitchSendsCommandAndRevertsOnFailure() {
        MainActivity main = home(1);
        String pid = main.deviceListAdapter.getItem(0).device_pid;
        row(main, 0).findViewById(R.id.switch_anfu).performClick();
        waitUntil(() -> server.device(pid).anfuStatus == 1);
        assertEquals("111", server.lastRequest("user-dev/send-cmd-dev").param("content"));
        waitUntil(() -> text(row(main, 0), R.id.tv_playing_name).equals(server.device(pid).anfuMusicName));

        // the device refuses: the switch goes back on
        server.setNextCode("user-dev/send-cmd-dev", 1);
        row(main, 0).findViewById(R.id.switch_anfu).performClick();
        waitUntil(() -> "011".equals(server.lastRequest("user-dev/send-cmd-dev").param("content")));
        waitUntil(() -> ((SwitchButton) row(main, 0).findViewById(R.id.switch_anfu)).isChecked());
        assertEquals(1, server.device(pid).anfuStatus);
    }

    @Test
    public void job22_expandAndCollapseRow() {
        MainActivity main = home(1);
        // folded: only "更多" and its expand button show, the details and close do not
        assertTrue(row(main, 0).findViewById(R.id.btn_expand).isShown());
        assertFalse(row(main, 0).findViewById(R.id.tv_music_status).isShown());
        row(main, 0).findViewById(R.id.btn_expand).performClick();
        assertTrue(row(main, 0).findViewById(R.id.tv_music_status).isShown());
        assertTrue(row(main, 0).findViewById(R.id.btn_close).isShown());
        assertFalse(row(main, 0).findViewById(R.id.btn_expand).isShown());
        row(main, 0).findViewById(R.id.btn_close).performClick();
        assertTrue(row(main, 0).findViewById(R.id.btn_expand).isShown());
        assertFalse(row(main, 0).findViewById(R.id.tv_music_status).isShown());
    }

    @Test
    public void job23_unbindFromSwipeMenuAfterConfirm() {
        MainActivity main = home(1);
        DeviceInfo device = main.deviceListAdapter.getItem(0);
        row(main, 0).findViewById(R.id.btn_unbind).performClick();
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.tv_message_dialog_confirm).performClick();
        waitUntil(() -> rows(main) == 0);
        assertEquals(device.devuserid, server.lastRequest("user-dev/unbinding-dev").param("devuserid"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void unbindOfTheCurrentDeviceClearsIt() {
        MainActivity main = home(2);
        MyApp.getInstance().currentDevice = main.deviceListAdapter.getItem(1);
        row(main, 0).findViewById(R.id.btn_unbind).performClick();
        waitForDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        waitUntil(() -> rows(main) == 1);
        assertNotNull(MyApp.getInstance().currentDevice);

        row(main, 0).findViewById(R.id.btn_unbind).performClick();
        waitForDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        waitUntil(() -> rows(main) == 0);
        assertNull(MyApp.getInstance().currentDevice);
    }

    @Test
    public void job24_unreadDotsAndLiveRowUpdates() {
        uid = loginNewAccount(mobile());
        server.addSystemMessage(uid, "通知", "系统消息");
        String pid = server.addDevice();
        server.bindDevice(uid, pid);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> rows(main) == 1 && server.isRegistered(uid));
        waitUntil(() -> main.findViewById(R.id.view_msg_dot).getVisibility() == View.VISIBLE);

        // the device leaves a voice message: its row gets a dot
        server.deviceLeavesMessage(pid, 3);
        waitUntil(() -> row(main, 0).findViewById(R.id.view_msg_dot).getVisibility() == View.VISIBLE);

        // soothing switched on at the device: the row follows
        server.device(pid).anfuStatus = 1;
        server.push(uid, "{\"channel\":\"push-app-message\",\"type\":\"dev_anfu_status\",\"device_pid\":\"" + pid
                + "\",\"anfu_status\":1,\"anfu_music_id\":1,\"anfu_music_flag\":1,\"anfu_volume\":50,"
                + "\"anfu_light_flag\":1,\"anfu_light_brightness\":100,\"anfu_light_color\":1,"
                + "\"anfu_music_timer\":2,\"anfu_light_timer\":2,\"anfu_music_name\":\"摇篮曲\"}");
        waitUntil(() -> text(row(main, 0), R.id.tv_playing_name).equals("摇篮曲"));

        // the device goes offline: the row turns into the offline layout (no battery)
        server.setDeviceOnline(pid, false);
        waitUntil(() -> row(main, 0).findViewById(R.id.tv_battery) == null);
    }

    @Test
    public void job25_appUpdateDialogForcedAndNot() {
        // the stand-in's release is the app's own version: nothing to offer
        MainActivity main = home(0);
        waitUntil(() -> server.lastRequest("app/version") != null && MyApp.getInstance().accountInfo.token.equals(server.lastRequest("app/version").token));
        sleep(200);
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        main.finish();
        controller.pause().stop().destroy();

        server.releaseApp("9.0.0", false);
        main = home(0);
        Dialog dialog = waitForDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_message_dialog_message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_message_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.tv_message_dialog_confirm).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("9.0.0"));
        assertFalse(dialog.isShowing());
        main.finish();
        controller.pause().stop().destroy();
        ShadowDialog.reset();

        server.releaseApp("9.0.1", true);
        main = home(0);
        dialog = waitForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_message_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.tv_message_dialog_confirm).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(dialog.isShowing());
        server.releaseApp("1.0.0", false);
    }
}
