package com.calrevan.app.jobs;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.device.AnfuFragment;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.device.DeviceSettingActivity;
import com.calrevan.app.ui.activity.device.FirmwareUpdateActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.base.TitleBar;
import com.calrevan.standin.Req;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 109-115: DeviceSettingActivity, opened from the Anfu tab's title bar, and the firmware update. */
public class DeviceSettingJobsTest extends AppTestSupport {
    private static int counter;
    private int uid;
    private String pid, devuserid;
    private DeviceMainActivity main;
    private ActivityController<DeviceSettingActivity> settings;

    /** A tap after the previous one has settled (the app drops taps closer than 500 ms). */
    private static void press(android.app.Activity screen, int id) {
        idle(600);
        tap(screen, id);
        idle(50);
    }

    /** A logged-in user with one device (changed by the test before the app starts). */
    private void userWithDevice() {
        uid = loginNewAccount("1391300" + String.format("%04d", ++counter));
        pid = server.addDevice();
        devuserid = server.bindDevice(uid, pid);
    }

    /** The app starts on the device screen (Anfu tab); the user taps the settings icon of its title bar. */
    private DeviceSettingActivity openSettings() {
        if (uid == 0) userWithDevice();
        MySPUtils.getInstance().saveGuideHasShown(true);
        Application app = RuntimeEnvironment.getApplication();
        main = next(open(LaunchActivity.class, new Intent()), DeviceMainActivity.class);
        titleBar(anfu().getView()).getChildAt(2).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DeviceSettingActivity.class.getName(), started[0].getComponent().getClassName());
        settings = Robolectric.buildActivity(DeviceSettingActivity.class, started[0]).setup();
        return settings.get();
    }

    private AnfuFragment anfu() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnfuFragment) return (AnfuFragment) f;
        }
        throw new AssertionError("no Anfu tab");
    }

    private static TitleBar titleBar(View view) {
        if (view instanceof TitleBar) return (TitleBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TitleBar bar = titleBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) return bar;
        }
        return null;
    }

    private void leaveSettings() {
        // the device status and the firmware check it starts are on screen before the user leaves (their answers
        // would land on a closed screen); the devices these tests leave run 1.0.0, so 1.0.1 is offered
        ImageView battery = settings.get().findViewById(R.id.iv_battery);
        View newVersion = settings.get().findViewById(R.id.btn_device_new_version);
        waitUntil(() -> icon(battery) != R.drawable.ic_placeholder && newVersion.getVisibility() == View.VISIBLE);
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a shown dialog holding that view (the loading dialog may come first). */
    private static Dialog dialogWith(int id) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void job109_statusShowsBatteryWifiAndFirmwareVersion() {
        userWithDevice();
        server.device(pid).power = "45";
        server.device(pid).wifiSignal = 2;
        server.device(pid).version = "1.0.3";
        DeviceSettingActivity screen = openSettings();
        // the device list may already carry 1.0.3; the status answer sets the icons with it
        waitUntil(() -> icon(screen.findViewById(R.id.iv_battery)) == R.drawable.icon_battery_black_2);
        assertEquals("1.0.3", text(screen, R.id.tv_device_version));
        assertEquals(R.drawable.icon_wifi_2, icon(screen.findViewById(R.id.iv_wifi)));
        assertEquals("power,charging_status,wifi_signal,fw_version",
                server.lastRequest("user-dev/query-device-status").param("type"));
    }

    @Test
    public void job110_renameSavedOnLeavingAndSeenOnAnfuTab() {
        DeviceSettingActivity screen = openSettings();
        type(screen, R.id.tv_nickname, "卧室小歌豚");
        leaveSettings();
        waitUntil(() -> "卧室小歌豚".equals(titleBar(anfu().getView()).getTitle().toString()));
        Req edit = server.lastRequest("user-dev/edit-device-name");
        assertEquals(devuserid, edit.param("devuserid"));
        assertEquals("卧室小歌豚", server.device(pid).nickname);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp") // a usual phone: the user list gets room below the other rows
    public void job111_usersSharingTheDeviceAndRemovingAnother() {
        userWithDevice();
        int other = server.addAccount("1391399" + String.format("%04d", counter), "pass1234");
        String otherBinding = server.bindDevice(other, pid);
        DeviceSettingActivity screen = openSettings();
        RecyclerView users = screen.findViewById(R.id.recyclerview);
        press(screen, R.id.layout_userlist);
        waitUntil(() -> users.getAdapter().getItemCount() == 2 && users.findViewHolderForAdapterPosition(1) != null);
        View row = users.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("用户" + String.format("%04d", counter), text(row, R.id.tv_name));
        idle(600);
        row.findViewById(R.id.btn_unbind).performClick();
        dialogWith(R.id.tv_message_dialog_confirm).findViewById(R.id.tv_message_dialog_confirm).performClick();
        waitUntil(() -> users.getAdapter().getItemCount() == 1);
        assertEquals(otherBinding, server.lastRequest("user-dev/unbinding-dev").param("devuserid"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void job112_saySomethingThroughInputDialog() {
        DeviceSettingActivity screen = openSettings();
        press(screen, R.id.layout_say_something);
        Dialog input = dialogWith(R.id.et_input_dialog_content);
        assertEquals(screen.getString(R.string.bind_say_something), text(input.getWindow().getDecorView(), R.id.tv_input_dialog_title));
        ((TextView) input.findViewById(R.id.et_input_dialog_content)).setText("晚上要早点睡觉");
        input.findViewById(R.id.tv_input_dialog_confirm).performClick();
        waitUntil(() -> !input.isShowing());
        Req say = server.lastRequest("user-dev/want-say");
        assertEquals(pid, say.param("device_pid"));
        assertEquals("晚上要早点睡觉", say.param("advice"));
        assertEquals("2", say.param("channel"));
    }

    @Test
    public void job113_quickBindCodeToShare() {
        DeviceSettingActivity screen = openSettings();
        press(screen, R.id.layout_binding_code);
        Dialog shown = dialogWith(R.id.tv_message_dialog_message);
        View root = shown.getWindow().getDecorView();
        assertEquals(screen.getString(R.string.bind_quick_code), text(root, R.id.tv_message_dialog_title));
        assertTrue(text(root, R.id.tv_message_dialog_message).matches("\\d{4}"));
        assertEquals(devuserid, server.lastRequest("user-dev/get-binding-code").param("devuserid"));
        assertEquals("10", server.lastRequest("user-dev/get-binding-code").param("expire_time"));
    }

    @Test
    public void job114_removeThisDevice() {
        DeviceSettingActivity screen = openSettings();
        press(screen, R.id.btn_remove);
        dialogWith(R.id.tv_message_dialog_confirm).findViewById(R.id.tv_message_dialog_confirm).performClick();
        // The unbind answer starts the main screen, then finishes this one, on the HTTP thread. The
        // main looper stays still until then, so the screens' layout doesn't run alongside it.
        for (long until = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < until; ) {
            sleep(20);
        }
        assertTrue(screen.isFinishing());
        next(screen, MainActivity.class);
        assertEquals(devuserid, server.lastRequest("user-dev/unbinding-dev").param("devuserid"));
        assertNull(MyApp.getInstance().currentDevice);
    }

    @Test
    public void job115_firmwareCheckAndUpdateWithDeviceReports() {
        DeviceSettingActivity screen = openSettings();
        waitUntil(() -> screen.findViewById(R.id.btn_device_new_version).getVisibility() == View.VISIBLE);
        press(screen, R.id.btn_device_new_version);
        FirmwareUpdateActivity update = next(screen, FirmwareUpdateActivity.class);
        assertEquals("1.0.1", text(update, R.id.tv_firmware_version));
        assertEquals("1.0.0", text(update, R.id.tv_current_version));
        waitUntil(() -> server.isRegistered(uid));
        press(update, R.id.btn_start);
        waitUntil(() -> "固件更新中".equals(text(update, R.id.tv_status)));
        Req cmd = server.lastRequest("user-dev/send-cmd-dev");
        assertEquals("fw_update", cmd.param("type"));
        assertTrue(cmd.param("content").endsWith("_1.0.1"));
        update.onBackPressed();
        assertEquals("固件升级中，请勿退出", lastToast());
        assertFalse("no way out mid-update", update.findViewById(R.id.btn_finish).isShown());
        waitUntil(() -> "已是最新固件".equals(text(update, R.id.tv_status)));
        assertEquals("1.0.1", text(update, R.id.tv_current_version));
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_finish).getVisibility());
    }

    @Test
    public void rules_batteryLevelToIcon() {
        DeviceSettingActivity screen = openSettings();
        int[][] levels = {{19, R.drawable.icon_battery_black_0}, {20, R.drawable.icon_battery_black_1},
                {49, R.drawable.icon_battery_black_2}, {50, R.drawable.icon_battery_black_3},
                {79, R.drawable.icon_battery_black_4}, {80, R.drawable.icon_battery_black_5}};
        for (int[] level : levels) {
            server.device(pid).power = "" + level[0];
            settings.pause().resume();
            waitUntil(() -> icon(screen.findViewById(R.id.iv_battery)) == level[1]);
        }
        server.device(pid).power = "10";
        server.device(pid).charging = 1;
        settings.pause().resume();
        waitUntil(() -> icon(screen.findViewById(R.id.iv_battery)) == R.drawable.icon_battery_black_status_charging);
    }

    @Test
    public void rules_lowBatteryRefusesFirmwareUpdate() {
        userWithDevice();
        server.device(pid).power = "50";
        DeviceSettingActivity screen = openSettings();
        waitUntil(() -> screen.findViewById(R.id.btn_device_new_version).getVisibility() == View.VISIBLE);
        press(screen, R.id.btn_device_new_version);
        FirmwareUpdateActivity update = next(screen, FirmwareUpdateActivity.class);
        press(update, R.id.btn_start);
        assertEquals("设备电量不足，请至少充电至50%", lastToast());
        idle(500);
        Req cmd = server.lastRequest("user-dev/send-cmd-dev");
        assertTrue(cmd == null || !pid.equals(cmd.param("device_pid")));
        update.onBackPressed();
        assertTrue(update.isFinishing());
    }

    @Test
    public void rules_blankNameBecomesDefault() {
        userWithDevice();
        server.device(pid).nickname = "客厅";
        DeviceSettingActivity screen = openSettings();
        assertEquals("客厅", text(screen, R.id.tv_nickname));
        type(screen, R.id.tv_nickname, "   ");
        leaveSettings();
        waitUntil(() -> "我的小歌豚".equals(server.device(pid).nickname));
        assertEquals("我的小歌豚", server.lastRequest("user-dev/edit-device-name").param("device_nickname"));
    }
}
