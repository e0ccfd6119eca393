package com.calrevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.R;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.mine.AboutActivity;
import com.calrevan.app.ui.activity.mine.FeedbackActivity;
import com.calrevan.app.ui.activity.mine.PermissionActivity;
import com.calrevan.app.ui.activity.mine.PrivacyActivity;
import com.calrevan.app.ui.activity.mine.PushMsgListActivity;
import com.calrevan.app.utils.MySPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 104-108: the Mine tab of the device screen and the screens its entries open. */
public class MineJobsTest extends AppTestSupport {
    private static int counter;
    private int uid;

    /** A tap after the previous one has settled (the app drops taps closer than 500 ms). */
    private static void press(android.app.Activity screen, int id) {
        idle(600);
        tap(screen, id);
        idle(50);
    }

    /** Logged in with one device: the app starts on the device screen; the user opens Mine and taps an entry. */
    private <T extends Activity> T fromMine(int entryId, Class<T> expected) {
        if (uid == 0) newAccount();
        server.bindDevice(uid, server.addDevice());
        MySPUtils.getInstance().saveGuideHasShown(true);
        Application app = RuntimeEnvironment.getApplication();
        DeviceMainActivity main = next(open(LaunchActivity.class, new Intent()), DeviceMainActivity.class);
        press(main, R.id.layout_navi_5);
        press(main, entryId);
        return next(main, expected);
    }

    private void newAccount() {
        uid = loginNewAccount("1391200" + String.format("%04d", ++counter));
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void job104_messagesLoadMoreOpenLinkAndConfirm() {
        newAccount();
        for (int i = 1; i <= 25; i++) server.addSystemMessage(uid, "消息" + i, "内容" + i);
        String linked = server.addSystemMessage(uid, "新品", "点开看看", "http://shop.example/item/1");
        PushMsgListActivity list = fromMine(R.id.layout_push_msg, PushMsgListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("新品", rowText(rv, 0, R.id.tv_title));
        rv.scrollToPosition(9);
        waitUntil(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("2", server.lastRequest("user/message-list").param("page"));
        rv.scrollToPosition(19);
        waitUntil(() -> rv.getAdapter().getItemCount() == 27);
        assertEquals("3", server.lastRequest("user/message-list").param("page"));
        rv.scrollToPosition(26);
        idle(100);
        assertEquals("消息1", rowText(rv, 25, R.id.tv_title));

        rv.scrollToPosition(0);
        idle(100);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/item/1", browser.getDataString());
        waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null
                && !rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_msg_dot).isShown());
        assertEquals(linked, server.lastRequest("user/message-confirm").param("id"));
    }

    @Test
    public void job105_aboutCopiesNamesAndOpensWebsite() {
        AboutActivity about = fromMine(R.id.layout_about, AboutActivity.class);
        ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        press(about, R.id.tv_weixin_official);
        assertEquals("示例公众号", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("“示例公众号”已复制到剪切板", lastToast());
        press(about, R.id.tv_email_channel);
        assertEquals("sales@company.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱已复制到剪切板", lastToast());
        press(about, R.id.tv_website);
        assertEquals("http://www.company.example", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void job106_feedbackRefusesEmptyTextThenSends() {
        FeedbackActivity feedback = fromMine(R.id.layout_feedback, FeedbackActivity.class);
        press(feedback, R.id.btn_commit);
        assertEquals("请输入内容", lastToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.edit_content, "希望多些睡前故事");
        press(feedback, R.id.btn_commit);
        waitUntil(feedback::isFinishing);
        assertEquals("谢谢您的反馈", lastToast());
        assertEquals("希望多些睡前故事", server.lastRequest("user/user-advice").param("advice"));
        assertEquals("2", server.lastRequest("user/user-advice").param("channel"));
    }

    @Test
    public void job107_permissionRowGrantedThroughAndroid() {
        PermissionActivity screen = fromMine(R.id.layout_permission, PermissionActivity.class);
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        idle(100);
        assertEquals("未开启", rowText(rv, 0, R.id.tv_status));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity android = Robolectric.buildActivity(classOf(ask), ask).setup().get();
        String[] asked = shadowOf(android).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        android.onRequestPermissionsResult(shadowOf(android).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertEquals("已开启", rowText(rv, 0, R.id.tv_status));
        assertEquals("未开启", rowText(rv, 1, R.id.tv_status));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void job108_privacyPolicyFromMine() {
        PrivacyActivity privacy = fromMine(R.id.layout_privacy, PrivacyActivity.class);
        waitUntil(() -> shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
        assertEquals("GET", server.lastRequest("app/get-user-privacy").method);
    }
}
