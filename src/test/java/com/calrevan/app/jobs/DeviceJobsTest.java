package com.calrevan.app.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.device.AnfuFragment;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.device.DeviceSettingActivity;
import com.calrevan.app.ui.activity.anfu_music.CreateMusicActivity;
import com.calrevan.base.TitleBar;
import com.calrevan.widget.view.SwitchButton;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34-45: the device home with its tabs and the soothing (anfu) controls. */
public class DeviceJobsTest extends DeviceHomeSupport {

    private AnfuFragment anfu() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnfuFragment) return (AnfuFragment) f;
        }
        throw new AssertionError("no anfu tab");
    }

    private View view(int id) {
        return anfu().getView().findViewById(id);
    }

    /** Taps and waits until the command reached the device and was answered. */
    private void tapAndSend(int id) {
        send(() -> view(id).performClick());
    }

    private void send(Runnable action) {
        send(CMD, action);
    }

    private String sent(String key) {
        return sent(CMD, key);
    }

    private static TitleBar titleBar(View v) {
        if (v instanceof TitleBar) return (TitleBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TitleBar t = titleBar(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Title bars shown outside the tab pages, i.e. the device home's own. */
    private static int barsOutsideTabs(View v) {
        if (v.getId() == R.id.viewpager) return 0;
        int n = v instanceof TitleBar && v.isShown() ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += barsOutsideTabs(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void job34_deviceHomeTabsAndGroup() {
        openHome();
        // one title bar: the tab's own, none of the home's above it
        assertTrue(titleBar(anfu().getView()).isShown());
        assertEquals(0, barsOutsideTabs(home.getWindow().getDecorView()));
        int[] labels = {R.id.tv_navi_1, R.id.tv_navi_2, R.id.tv_navi_3, R.id.tv_navi_4, R.id.tv_navi_5};
        String[] tabs = {"聊天", "DIY", "安抚", "早教", "我的"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(tabs[i], ((TextView) home.findViewById(labels[i])).getText().toString());
        }
        assertEquals(pid, MyApp.getInstance().currentDevice.device_pid);
        assertEquals(device().qunliaoId, server.lastRequest("user-msg/get-qun-info").param("device_qunliao_id"));
        assertFalse(home.inChatFragment);
        idle(600);
        tap(home, R.id.layout_navi_1);
        assertTrue(home.inChatFragment);
        assertEquals(View.GONE, home.findViewById(R.id.layout_navi).getVisibility());
        home.showBottomNavi();
        assertFalse(home.inChatFragment);
        // a chat notification opens the home on the chat tab
        Intent intent = new Intent(home, DeviceMainActivity.class).putExtra("DeviceInfo", MyApp.getInstance().currentDevice)
                .putExtra("ShowChat", true);
        DeviceMainActivity chat = open(DeviceMainActivity.class, intent);
        assertTrue(chat.inChatFragment);
        chat.finish();
    }

    @Test
    public void job35_titleBarLeadsToListAndSettings() {
        openHome();
        TitleBar bar = titleBar(anfu().getView());
        bar.getChildAt(2).performClick();
        assertEquals(DeviceSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        bar.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void job36_otherDeviceUnreadDot() {
        new UnreadChatMsgDB().getBox().removeAll(); // the phone's database outlives other tests
        openHome();
        String other = server.addDevice();
        server.bindDevice(uid, other);
        assertEquals(View.GONE, view(R.id.view_msg_dot).getVisibility());
        server.deviceLeavesMessage(other, 2);
        waitUntil(() -> view(R.id.view_msg_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job38_powerOnOffAndOffline() {
        openHome();
        tapAndSend(R.id.iv_anfu_power);
        assertEquals("anfu_control", sent("type"));
        assertEquals("111", sent("content"));
        assertEquals(1, device().anfuStatus);
        assertTrue(((SwitchButton) view(R.id.switch_music)).isChecked());
        tapAndSend(R.id.iv_anfu_power);
        assertEquals("011", sent("content"));
        assertFalse(((SwitchButton) view(R.id.switch_music)).isChecked());
        MyApp.getInstance().currentDevice.isonline = "0";
        idle(600);
        view(R.id.iv_anfu_power).performClick();
        assertEquals("设备未连接", lastToast());
    }

    @Test
    public void job39_channelsAndLastChannelRule() {
        openHome();
        // from off, turning the light on sends only the light
        send(() -> ((SwitchButton) view(R.id.switch_light)).setChecked(true));
        assertEquals("101", sent("content"));
        assertTrue(view(R.id.seek_light).isEnabled());
        assertFalse(view(R.id.seek_volume).isEnabled());
        // turning the last channel off powers soothing off
        send(() -> ((SwitchButton) view(R.id.switch_light)).setChecked(false));
        assertEquals("001", sent("content"));
        assertEquals(0, device().anfuStatus);
        assertFalse(view(R.id.seek_light).isEnabled());
    }

    /** The anfu_control flags: a channel switched on from off sends only itself; off keeps the other; the last one off powers down. */
    @Test
    public void anfuFlagRules() {
        openHome();
        SwitchButton music = (SwitchButton) view(R.id.switch_music), light = (SwitchButton) view(R.id.switch_light);
        String[] expected = {"110", "111", "101", "001"};
        Runnable[] steps = {() -> music.setChecked(true), () -> light.setChecked(true), () -> music.setChecked(false),
                () -> light.setChecked(false)};
        for (int i = 0; i < steps.length; i++) {
            send(steps[i]);
            assertEquals(expected[i], sent("content"));
            assertEquals(expected[i], "" + device().anfuStatus + device().anfuMusicFlag + device().anfuLightFlag);
        }
        assertFalse(music.isChecked() || light.isChecked());
    }

    @Test
    public void job40_volumeBrightnessColour() {
        openHome();
        tapAndSend(R.id.iv_anfu_power);
        SeekBar volume = (SeekBar) view(R.id.seek_volume);
        volume.setProgress(30);
        send(() -> shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume));
        SeekBar light = (SeekBar) view(R.id.seek_light);
        light.setProgress(70);
        send(() -> shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light));
        tapAndSend(R.id.layout_mode_4);
        assertEquals(30, device().anfuVolume);
        assertEquals(70, device().anfuBrightness);
        assertEquals(4, device().anfuColor);
        assertEquals(70, light.getProgress());
    }

    @Test
    public void job41_musicAndLightTimers() {
        openHome();
        idle(600);
        view(R.id.btn_music_alarm).performClick();
        Dialog dialog = waitForDialog();
        ((NumberPickerView) dialog.findViewById(R.id.picker)).setValue(4);
        send(() -> dialog.findViewById(R.id.btn_confirm).performClick());
        assertEquals("anfu_music_timer", sent("type"));
        assertEquals(5, device().anfuMusicTimer);
        Button text = (Button) view(R.id.btn_music_alarm);
        assertTrue(text.getText().toString().endsWith(home.getString(R.string.home_alarm_time_5)));
        idle(600);
        view(R.id.btn_light_alarm).performClick();
        Dialog light = waitForDialog();
        send(() -> light.findViewById(R.id.btn_confirm).performClick());
        assertEquals("anfu_light_timer", sent("type"));
        assertEquals(2, device().anfuLightTimer);
    }

    private Dialog openMusicList() {
        idle(600);
        view(R.id.btn_select_music).performClick();
        // the loading dialog comes first, then the picker
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tablayout) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(pid, server.lastRequest("user-dev/get-anfu-music-list").param("device_pid"));
        return dialog;
    }

    private static void tapRow(Dialog dialog, int position) {
        layOut(dialog).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_item).performClick();
    }

    /** The picker's list as the screen draws it: its rows are bound. */
    private static RecyclerView layOut(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void job42_chooseSoothingMusicWithPreview() {
        openHome();
        tapAndSend(R.id.iv_anfu_power);
        Dialog dialog = openMusicList();
        tapRow(dialog, 1);
        waitUntil(() -> "audition_anfu_music".equals(sent("type")));
        assertTrue(device().previewUrl.endsWith(".wav"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "anfu_control".equals(sent("type")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", device().previewUrl);
        assertTrue(device().anfuMusicId != 1);
        assertEquals(device().anfuMusicName, ((TextView) view(R.id.tv_playing_name)).getText().toString());
    }

    @Test
    public void job43_createFromPicker() {
        openHome();
        Dialog dialog = openMusicList();
        ((com.google.android.material.tabs.TabLayout) dialog.findViewById(R.id.tablayout)).getTabAt(0).select();
        // the first tab's rows show the day each piece was updated
        TextView updated = layOut(dialog).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time);
        assertTrue(updated.getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        dialog.findViewById(R.id.btn_create).performClick();
        assertEquals(CreateMusicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void job44_resetToDefaults() {
        openHome();
        tapAndSend(R.id.iv_anfu_power);
        SeekBar volume = (SeekBar) view(R.id.seek_volume);
        volume.setProgress(20);
        send(() -> shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume));
        tapAndSend(R.id.btn_reset);
        assertEquals("reset_anfu", sent("type"));
        assertEquals("011", sent("content"));
        assertEquals("重置完成", lastToast());
        assertEquals(50, volume.getProgress());
        assertEquals(50, device().anfuVolume);
        assertEquals(0, device().anfuStatus);
        waitUntil(() -> server.lastRequest("user-dev/list") != null);
    }

    @Test
    public void job45_liveStateAndOfflineCover() {
        openHome();
        // another family member turns soothing on: the device reports its state to everyone
        int other = secondMember();
        otherUserCalls(other, CMD, "type", "anfu_volume", "content", "80");
        otherUserCalls(other, CMD, "type", "anfu_control", "content", "110");
        waitUntil(() -> ((SeekBar) view(R.id.seek_volume)).getProgress() == 80
                && ((SwitchButton) view(R.id.switch_music)).isChecked());
        assertTrue(((SwitchButton) view(R.id.switch_music)).isChecked());
        assertFalse(((SwitchButton) view(R.id.switch_light)).isChecked());
        server.setDeviceOnline(pid, false);
        waitUntil(() -> view(R.id.layout_error_cover).getVisibility() == View.VISIBLE);
        server.setDeviceOnline(pid, true);
        waitUntil(() -> view(R.id.layout_error_cover).getVisibility() == View.GONE);
    }
}
