package com.calrevan.app.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.constant.PermissionConstants;
import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.bean.VoiceEffectInfo;
import com.calrevan.app.database.TranslateResultInfoDB;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.service.MainService;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.chat.ChangeBgActivity;
import com.calrevan.app.ui.activity.chat.ChatGroupInfoActivity;
import com.calrevan.app.ui.activity.chat.SelectSystemBgActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.adapter.ChatAdapter;
import com.calrevan.app.ui.adapter.SystemBgPicAdapter;
import com.calrevan.base.TitleBar;
import com.calrevan.standin.Model.ChatMsg;
import com.calrevan.widget.view.SwitchButton;
import com.calrevan.standin.Req;
import com.hjq.permissions.Permission;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 80-92: the family chat with the device group (on a phone-sized screen, so the list gets its room). */
@Config(qualifiers = "w411dp-h891dp")
public class ChatJobsTest extends AppTestSupport {
    private static int counter;

    private int uid;
    private String pid;

    /** A new account with one bound device; returns the device's pid. */
    private String accountWithDevice() {
        uid = loginNewAccount("1361000" + String.format("%04d", ++counter));
        pid = server.addDevice();
        server.bindDevice(uid, pid);
        return pid;
    }

    /** The app's start for a chat (a tapped message push): LaunchActivity(ShowChat, DevicePid) opens the chat tab. */
    private DeviceMainActivity openChat() {
        Intent intent = new Intent().putExtra("ShowChat", true).putExtra("DevicePid", pid);
        DeviceMainActivity main = next(open(LaunchActivity.class, intent), DeviceMainActivity.class);
        waitUntil(() -> adapter(main) != null);
        return main;
    }

    private static ChatAdapter adapter(DeviceMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        return list == null ? null : (ChatAdapter) list.getAdapter();
    }

    private static final float RATE = 16000f;
    /** Samples of speech the microphone still has to hand out (ShadowAudioRecord's source). */
    private static final AtomicInteger speech = new AtomicInteger();

    /**
     * A fresh app process has no recent click. The statics survive between tests while the clock and the
     * main looper's queue restart: MyUtils' last click time, and ButterKnife's debounce flag, whose
     * re-enabling runnable a test ending right after a click leaves unrun.
     */
    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** The user speaks for that long: the microphone gives that much 300 Hz tone, then nothing more. */
    private static void speak(float seconds) {
        speech.set((int) (seconds * RATE));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int len = Math.min(size, speech.get());
                if (len <= 0) {
                    sleep(5);
                    return 0;
                }
                for (int i = 0; i < len; i++, n++) {
                    data[offset + i] = (short) (Math.sin(2 * Math.PI * 300 * n / RATE) * 8000);
                }
                speech.addAndGet(-len);
                return len;
            }
        });
    }

    /** Android's media framework reads the recording's mp3 and wav (Robolectric's MediaExtractor knows only what it is told). */
    private static void mediaFrameworkKnows(float seconds) {
        File[] files = new File(MConfig.getChatAudioFileDir(RuntimeEnvironment.getApplication())).listFiles();
        for (File file : files) {
            if (known.add(file.getAbsolutePath())) {
                MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", (int) RATE, 1);
                format.setLong(MediaFormat.KEY_DURATION, (long) (seconds * 1000000));
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, new byte[1]);
            }
        }
    }

    private static final Set<String> known = new HashSet<>();

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Press and hold the record button while speaking, slide right by slideDp, then release. */
    private static void holdToTalk(DeviceMainActivity main, float seconds, float slideDp) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionConstants.getPermissions(PermissionConstants.MICROPHONE));
        shadowOf(app).grantPermissions(PermissionConstants.getPermissions(PermissionConstants.STORAGE));
        View button = main.findViewById(R.id.btn_record);
        speak(seconds);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        idle((long) (seconds * 1000));
        waitUntil(() -> speech.get() == 0);
        mediaFrameworkKnows(seconds);
        if (slideDp > 0) {
            touch(button, MotionEvent.ACTION_MOVE, 10 + slideDp * main.getResources().getDisplayMetrics().density);
        }
        touch(button, MotionEvent.ACTION_UP, 10);
    }

    /** The chat's title bar right icon (more) opens the group info screen. */
    private static ChatGroupInfoActivity openGroupInfo(DeviceMainActivity main) {
        titleBar(main.findViewById(R.id.refreshLayout).getRootView(), "我的小歌豚家庭群").getChildAt(2).performClick();
        ChatGroupInfoActivity info = next(main, ChatGroupInfoActivity.class);
        waitUntil(() -> ((RecyclerView) info.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return info;
    }

    private static TitleBar titleBar(View view, String title) {
        if (view instanceof TitleBar && title.equals(((TitleBar) view).getTitle().toString())) {
            return (TitleBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TitleBar found = titleBar(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A request another member's phone sends (form post with that member's token). */
    private static void asMember(int uid, String path, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.serverUrl() + path)
                .header("token", server.issueToken(uid)).post(form.build()).build()).execute()) {
            assertTrue(response.body().string().contains("\"code\":0"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The unread record MainService keeps for a leave_msg that came in while the chat was not open. */
    private void unread(String msgid) {
        UnreadChatMsgInfo info = new UnreadChatMsgInfo();
        info.device_pid = pid;
        info.msgid = msgid;
        new UnreadChatMsgDB().insertOrUpdate(info);
    }

    private static View row(DeviceMainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idle(10);
        ViewGroup col = (ViewGroup) ((View) list.getParent()).getParent();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void job80_historyWithUnreadMarksAndMicOffHint() {
        accountWithDevice();
        server.device(pid).micflag = 0;
        server.deviceLeavesMessage(pid, 2);
        unread(server.deviceLeavesMessage(pid, 3));
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 2);
        assertTrue(shows(main.getWindow().getDecorView(), "我的小歌豚家庭群"));
        waitUntil(() -> main.findViewById(R.id.tv_mic_off_tip).getVisibility() == View.VISIBLE);
        assertEquals("2”", text(row(main, 0), R.id.tv_duration));
        assertTrue(adapter(main).getItem(0).timeDesc != null);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.view_msg_dot).getVisibility());
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.view_msg_dot).getVisibility());
        // the device's bubbles carry no name, read mark or send state of this phone
        for (int id : new int[] {R.id.tv_selfname, R.id.tv_read, R.id.progress_sending, R.id.btn_send_failed}) {
            assertTrue(!row(main, 0).findViewById(id).isShown() && !row(main, 1).findViewById(id).isShown());
        }
        assertTrue(text(main.getWindow().getDecorView(), R.id.tv_mic_off_tip).contains("麦克风"));
        assertEquals(pid, server.lastRequest("user-msg/get-message").param("device_pid"));
    }

    @Test
    public void job81_pullLoadsOlderMessages() {
        accountWithDevice();
        for (int i = 0; i < 12; i++) {
            server.deviceLeavesMessage(pid, 1 + i);
        }
        List<ChatMsg> kept = server.device(pid).messages;
        for (int i = 0; i < kept.size(); i++) {
            kept.get(i).createdAt -= (kept.size() - i) * 60;
        }
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 10);
        String top = adapter(main).getItem(0).created_at;
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        waitUntil(() -> adapter(main).getData().size() == 12);
        assertEquals(top, server.lastRequest("user-msg/get-message").param("created_at"));
        assertEquals("0:01", adapter(main).getItem(0).duration);
    }

    @Test
    public void job82_holdToRecordAndSendVoice() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        holdToTalk(main, 3.2f, 0);
        waitUntil(() -> adapter(main).getData().size() == 1 && adapter(main).getItem(0).sendState == 0);
        Req sent = server.lastRequest("user-msg/send-message");
        assertTrue(sent.file("appMsgFile").fileName.endsWith(".mp3"));
        assertEquals(pid, sent.param("device_pid"));
        assertEquals("0", sent.param("play_tips"));
        assertEquals(1, server.device(pid).messages.size());
        assertTrue(text(row(main, 0), R.id.tv_duration).matches("\\d+”")); // the hold as the phone timed it
        // the chat's history lists the message as long as it was spoken
        DeviceMainActivity again = openChat();
        waitUntil(() -> adapter(again).getData().size() == 1);
        assertEquals("3”", text(row(again, 0), R.id.tv_duration));
    }

    @Test
    public void job83_talkOrLeaveMessageMode() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        assertEquals("留言模式", text(main.getWindow().getDecorView(), R.id.tv_mode));
        tap(main, R.id.switch_speak);
        assertEquals("对讲模式", text(main.getWindow().getDecorView(), R.id.tv_mode));
        holdToTalk(main, 1, 0);
        waitUntil(() -> server.device(pid).messages.size() == 1);
        assertEquals("1", server.lastRequest("user-msg/send-message").param("msg_type"));
        tap(main, R.id.switch_speak);
        idle(10);
        assertEquals("留言模式", text(main.getWindow().getDecorView(), R.id.tv_mode));
        assertEquals("按一下小歌豚肚子收听留言", text(ShadowToast.getLatestToast().getView(), R.id.tv_content));
    }

    @Test
    public void job84_resendFailedMessage() {
        accountWithDevice();
        server.deviceLeavesMessage(pid, 2);
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 1);
        server.setNextCode("user-msg/send-message", -1);
        holdToTalk(main, 1, 0);
        waitUntil(() -> adapter(main).getData().size() == 2 && adapter(main).getItem(1).sendState == 2);
        assertTrue(row(main, 1).findViewById(R.id.btn_send_failed).isShown());
        assertTrue(!row(main, 0).findViewById(R.id.btn_send_failed).isShown());
        row(main, 1).findViewById(R.id.btn_send_failed).performClick();
        waitUntil(() -> adapter(main).getItem(1).sendState == 0);
        assertEquals(2, server.device(pid).messages.size());
        assertEquals("2", server.lastRequest("user-msg/send-message").param("msg_type"));
    }

    @Test
    public void job85_playMessageMarksItRead() {
        accountWithDevice();
        String msgid = server.deviceLeavesMessage(pid, 2);
        unread(msgid);
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 1);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.view_msg_dot).getVisibility());
        row(main, 0).findViewById(R.id.layout_content).performClick();
        idle(10);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.iv_voice_playing).getVisibility());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.view_msg_dot).getVisibility());
        assertTrue(new UnreadChatMsgDB().findByDevicePid(pid).isEmpty());
    }

    @Test
    public void job86_voiceToTextCached() {
        accountWithDevice();
        server.deviceLeavesMessage(pid, 2);
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 1);
        row(main, 0).findViewById(R.id.btn_translate).performClick();
        waitUntil(() -> adapter(main).getItem(0).translateStr != null);
        idle(10);
        String text = text(row(main, 0), R.id.tv_translate_result);
        assertTrue(text, text.startsWith("语音2秒"));
        assertEquals(pid, server.lastRequest("user-msg/get-message").param("device_pid"));
        assertTrue(server.lastRequest("pro_api").bodyText().contains("\"format\":\"wav\""));
        assertEquals(text, new TranslateResultInfoDB().findByVoiceUrl(adapter(main).getItem(0).message_url).translatedText);
    }

    @Test
    public void job87_chooseTestAndClearVoiceEffect() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        assertTrue(!main.findViewById(R.id.btn_cancel_effect).isShown() && !main.findViewById(R.id.btn_default_effect).isShown());
        tap(main, R.id.iv_voice_effect);
        // the test mode offers the record button, cancel and the plain voice
        for (int id : new int[] {R.id.btn_record, R.id.btn_cancel_effect, R.id.btn_default_effect}) {
            assertTrue(main.findViewById(id).isShown());
        }
        holdToTalk(main, 1, 0);
        Dialog dialog = waitForDialog();
        RecyclerView effects = dialog.findViewById(R.id.recyclerView);
        waitUntil(() -> effects.getAdapter().getItemCount() > 0 && effects.getChildCount() > 0);
        effects.getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        VoiceEffectInfo chosen = (VoiceEffectInfo) MyCacheDiskUtils.getInstance().get("VoiceEffectInfo");
        assertTrue(chosen != null);
        assertTrue(new File(MConfig.getChatAudioFileDir(main), "aftereffect.wav").length() > 44);
        assertTrue(server.device(pid).messages.isEmpty());
        holdToTalk(main, 1, 0);
        waitUntil(() -> server.device(pid).messages.size() == 1);
        assertTrue(server.lastRequest("user-msg/send-message").file("appMsgFile").fileName.startsWith("aftereffect_"));
        tap(main, R.id.iv_voice_effect);
        idle(10);
        tap(main, R.id.btn_default_effect);
        assertEquals(null, MyCacheDiskUtils.getInstance().get("VoiceEffectInfo"));
    }

    @Test
    public void job88_liveMessageAndUnreadBadge() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        waitUntil(() -> server.isRegistered(uid));
        // the chat's history has been answered (empty) before the message comes, so it doesn't replace the live row
        waitUntil(() -> server.lastRequest("user-msg/get-message") != null);
        String msgid = server.deviceLeavesMessage(pid, 4);
        // the service shows the message, then stores it as unread and lights the tab's dot
        waitUntil(() -> adapter(main).getData().size() == 1
                && main.findViewById(R.id.view_navi_msg_dot).getVisibility() == View.VISIBLE);
        assertEquals(msgid, adapter(main).getItem(0).leave_msg_id);
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.view_msg_dot).getVisibility());
        assertEquals(1, new UnreadChatMsgDB().findByDevicePid(pid).size());
    }

    @Test
    public void job89_groupMembersMicAndDoNotDisturb() {
        accountWithDevice();
        server.bindDevice(server.addAccount("1361100" + String.format("%04d", counter), "pass1234"), pid);
        DeviceMainActivity main = openChat();
        ChatGroupInfoActivity info = openGroupInfo(main);
        assertTrue(shows(info.getWindow().getDecorView(), "群成员（2）"));
        SwitchButton mic = info.findViewById(R.id.switch_mic);
        SwitchButton disturb = info.findViewById(R.id.switch_disturb);
        assertTrue(mic.isChecked());
        // the group info the home, the chat tab and this screen fetched on opening lands before the change
        sleep(300);
        idle(100);
        mic.performClick();
        waitUntil(() -> server.device(pid).micflag == 0);
        waitUntil(() -> main.findViewById(R.id.tv_mic_off_tip).getVisibility() == View.VISIBLE);
        disturb.performClick();
        waitUntil(() -> server.device(pid).messagePush == 0);
        server.setNextCode("user-msg/modify-qun-info", -1);
        disturb.performClick();
        waitUntil(() -> disturb.isChecked());
        assertEquals(0, server.device(pid).messagePush);
        server.setDeviceOnline(pid, false);
        server.setNextCode("user-msg/modify-qun-info", 1);
        mic.performClick();
        waitUntil(() -> !mic.isChecked() && MyApp.getInstance().currentGroupInfo.micflag == 0);
    }

    @Test
    public void job90_clearHistoryLocally() {
        accountWithDevice();
        unread(server.deviceLeavesMessage(pid, 2));
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 1);
        ChatGroupInfoActivity info = openGroupInfo(main);
        idle(1000);
        tap(info, R.id.btn_clear_msg_history);
        waitForDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        idle(10);
        assertTrue(adapter(main).getData().isEmpty());
        assertTrue(new UnreadChatMsgDB().findByDevicePid(pid).isEmpty());
        assertTrue(MyCacheDiskUtils.getInstance().getHistoryMsgEndTime(pid) > 0);
    }

    @Test
    public void job91_backgroundFromAlbumOrCameraCropped() throws Exception {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        ChatGroupInfoActivity info = openGroupInfo(main);
        idle(1000);
        tap(info, R.id.btn_change_bg);
        ChangeBgActivity change = next(info, ChangeBgActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        idle(1000);
        tap(change, R.id.btn_select_album);
        Intent picker = shadowOf(change).getNextStartedActivityForResult().intent;
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        pictureChosen(change, picker, "crop.png");
        waitUntil(() -> "设置成功".equals(lastToast()));
        assertEquals("2", server.lastRequest("user-msg/set-back-pic").param("type"));
        assertEquals(server.device(pid).background, MyApp.getInstance().currentGroupInfo.backgroundurl);
        assertTrue(server.device(pid).background.endsWith("crop.png"));
        // the camera: Android asks for it, the user allows, the picker's camera screen takes and crops the picture
        idle(1000);
        sleep(800); // the picker drops a start within 800 ms of the last one by the wall clock, which Robolectric leaves real for it
        tap(change, R.id.btn_take_pic);
        idle(10);
        int asked = shadowOf(change).getNextStartedActivityForResult().requestCode; // Android's permission dialog
        assertEquals(Permission.CAMERA, shadowOf(change).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.CAMERA);
        change.onRequestPermissionsResult(asked, new String[]{Permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(change).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorCameraEmptyActivity", camera.getComponent().getClassName());
        ShadowToast.reset();
        pictureChosen(change, camera, "camera.png");
        waitUntil(() -> "设置成功".equals(lastToast()));
        assertEquals("2", server.lastRequest("user-msg/set-back-pic").param("type"));
        assertTrue(server.device(pid).background.endsWith("camera.png"));
        assertEquals(server.device(pid).background, MyApp.getInstance().currentGroupInfo.backgroundurl);
    }

    /** The picker answers with one cropped and compressed picture, a real small png. */
    private static void pictureChosen(ChangeBgActivity change, Intent picker, String name) throws IOException {
        File picture = new File(change.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getAbsolutePath());
        media.setCompressPath(picture.getAbsolutePath());
        shadowOf(change).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    @Test
    public void job92_backgroundFromSystemPresetsSeenByOthers() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        ChatGroupInfoActivity info = openGroupInfo(main);
        idle(1000);
        tap(info, R.id.btn_change_bg);
        ChangeBgActivity change = next(info, ChangeBgActivity.class);
        idle(1000);
        tap(change, R.id.btn_select_system);
        SelectSystemBgActivity system = next(change, SelectSystemBgActivity.class);
        RecyclerView pictures = system.findViewById(R.id.recyclerView);
        waitUntil(() -> pictures.getAdapter().getItemCount() > 1 && pictures.getChildCount() > 1);
        // a new group has the default background: the first entry, the built-in default, is the one checked
        assertEquals(1, ((SystemBgPicAdapter) pictures.getAdapter()).getItem(0).iscurrent);
        pictures.getChildAt(1).performClick();
        waitUntil(() -> ((SystemBgPicAdapter) pictures.getAdapter()).getItem(1).iscurrent == 1);
        idle(10);
        ImageView state = pictures.getChildAt(1).findViewById(R.id.iv_state);
        assertEquals(R.drawable.icon_pic_checked, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertEquals("1", server.lastRequest("user-msg/set-back-pic").param("type"));
        assertEquals(((SystemBgPicAdapter) pictures.getAdapter()).getItem(1).background_url, server.device(pid).background);
        // another member of the group picks a preset on their phone: this phone's chat shows it
        waitUntil(() -> server.isRegistered(uid));
        int other = server.addAccount("1361200" + String.format("%04d", counter), "pass1234");
        server.bindDevice(other, pid);
        asMember(other, "user-msg/set-back-pic", "device_qunliao_id", server.device(pid).qunliaoId, "type", "1",
                "oldfilepath", ((SystemBgPicAdapter) pictures.getAdapter()).getItem(2).oldfilepath);
        waitUntil(() -> main.findViewById(R.id.iv_bg).getVisibility() == View.VISIBLE);
        assertEquals(server.device(pid).background, MyApp.getInstance().currentGroupInfo.backgroundurl);
    }

    @Test
    public void rule_historyEndsAtClearTime() {
        accountWithDevice();
        server.deviceLeavesMessage(pid, 2);
        DeviceMainActivity main = openChat();
        waitUntil(() -> adapter(main).getData().size() == 1);
        ChatGroupInfoActivity info = openGroupInfo(main);
        idle(1000);
        tap(info, R.id.btn_clear_msg_history);
        waitForDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        long clearedAt = MyCacheDiskUtils.getInstance().getHistoryMsgEndTime(pid);
        server.deviceLeavesMessage(pid, 3);
        List<ChatMsg> kept = server.device(pid).messages;
        kept.get(0).createdAt = clearedAt - 60;
        kept.get(1).createdAt = clearedAt + 60;
        DeviceMainActivity again = openChat();
        waitUntil(() -> adapter(again).getData().size() == 1);
        assertEquals("" + clearedAt, server.lastRequest("user-msg/get-message").param("end_at"));
        assertEquals(kept.get(1).id, adapter(again).getItem(0).leave_msg_id);
    }

    @Test
    public void rule_recordTooShortTooLongOrCancelled() {
        accountWithDevice();
        DeviceMainActivity main = openChat();
        holdToTalk(main, 0.3f, 0);
        waitUntil(() -> "录音时间太短".equals(lastToast()));
        holdToTalk(main, 1, 100);
        File dir = new File(MConfig.getChatAudioFileDir(main));
        waitUntil(() -> dir.list((d, name) -> name.endsWith(".mp3")).length == 0);
        idle(500);
        assertTrue(adapter(main).getData().isEmpty());

        // the limit runs on the wall clock: lowered here so the test need not hold the button a minute
        int limit = MConfig.MAX_CHAT_RECORD_DURATION;
        MConfig.MAX_CHAT_RECORD_DURATION = 1000;
        try {
            View button = main.findViewById(R.id.btn_record);
            speak(2);
            touch(button, MotionEvent.ACTION_DOWN, 10);
            waitUntil(() -> speech.get() == 0);
            mediaFrameworkKnows(2);
            waitUntil(() -> "最长只能录制60秒哦".equals(lastToast()) && adapter(main).getData().size() == 1);
            touch(button, MotionEvent.ACTION_UP, 10);
            waitUntil(() -> server.device(pid).messages.size() == 1);
            assertEquals(1, adapter(main).getData().size());
        } finally {
            MConfig.MAX_CHAT_RECORD_DURATION = limit;
        }
    }
}
