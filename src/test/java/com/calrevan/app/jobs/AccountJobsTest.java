package com.calrevan.app.jobs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.WXLoginInfo;
import com.calrevan.app.ui.activity.AccountInfoActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.mine.ChangePWDAuthCodeActivity;
import com.calrevan.app.ui.activity.register.AuthCodeActivity;
import com.calrevan.app.ui.activity.register.BindPhoneActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.ui.activity.register.PasswordAuthActivity;
import com.calrevan.app.ui.activity.register.PasswordForgetActivity;
import com.calrevan.app.ui.activity.register.PasswordResetActivity;
import com.calrevan.app.ui.activity.register.RegisterActivity;
import com.calrevan.app.ui.activity.register.WXAuthCodeActivity;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.wxapi.WXEntryActivity;
import com.calrevan.standin.Req;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-18: login, register, passwords, WeChat, avatar, account info, logout. */
public class AccountJobsTest extends AppTestSupport {
    private static int counter;

    private static String mobile() {
        return "1390602" + String.format("%04d", ++counter);
    }

    /** A tap as a user makes it: not within the app's fast-click window of the last one. */
    private static void press(Activity activity, int id) {
        idle(600);
        tap(activity, id);
        idle(50);
    }

    private static Intent started() {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(MyApp.getInstance())
                .getNextStartedActivity()) != null);
        return holder[0];
    }

    private static boolean toastShown(String text) {
        if (ShadowToast.showedToast(text)) return true;
        for (android.widget.Toast t : shadowOf(MyApp.getInstance()).getShownToasts()) {
            TextView custom = t.getView() == null ? null : t.getView().findViewById(R.id.tv_content);
            if (custom != null && text.equals(custom.getText().toString())) return true;
        }
        return false;
    }

    private static String str(int id) {
        return MyApp.getInstance().getString(id);
    }

    private static Intent withPhone(Class<?> type, String phone) {
        return new Intent(MyApp.getInstance(), type).putExtra("phone", phone);
    }

    /** The code screens ask for the code on open; the user types the one the SMS brought. */
    private static void typeSmsCode(Activity codeScreen, String mobile) {
        waitUntil(() -> toastShown(str(R.string.common_code_send_hint)));
        type(codeScreen, R.id.et_code, server.smsCode(mobile));
    }

    private static void setPasswords(PasswordResetActivity reset, String password) {
        type(reset, R.id.et_password_reset_password1, password);
        type(reset, R.id.et_password_reset_password2, password);
        press(reset, R.id.btn_commit);
    }

    // ---- WeChat's part: the installed app, and its answer to the app's sign-in request

    private static void installWeChat() throws Exception {
        java.lang.reflect.Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) f.get(null))};
        Context app = MyApp.getInstance();
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Tap "WeChat": the app opens WeChat with SendAuth; WeChat answers with the code, as it does, to WXEntryActivity. */
    private static void signInWithWeChat(LoginActivity login, String code) {
        press(login, R.id.btn_wx);
        Intent request = started();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + com.calrevan.app.MConfig.WeiXin_APP_ID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent answer = new Intent().setClassName(login, WXEntryActivity.class.getName()).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    // ---- jobs

    @Test
    public void job07_phoneRoutedByAccountState() {
        String registered = mobile(), noPassword = mobile(), unknown = mobile(), disabled = mobile();
        server.addAccount(registered, "pw123456");
        server.addAccount(noPassword, null);
        server.addAccount(disabled, "pw123456");
        LoginActivity login = open(LoginActivity.class, new Intent());

        type(login, R.id.et_phone, "1370000");
        press(login, R.id.btn_next);
        assertEquals(str(R.string.common_phone_input_error), lastToast());

        String[][] routes = {{registered, PasswordAuthActivity.class.getName()},
                {unknown, RegisterActivity.class.getName()}, {noPassword, AuthCodeActivity.class.getName()}};
        for (String[] route : routes) {
            type(login, R.id.et_phone, route[0]);
            press(login, R.id.btn_next);
            Intent next = started();
            assertEquals(route[1], next.getComponent().getClassName());
            assertEquals(route[0], next.getStringExtra("phone"));
            assertEquals(route[0], server.lastRequest("auth/is-mobile-register").param("mobile"));
        }

        server.setNextCode("auth/is-mobile-register", 4);
        type(login, R.id.et_phone, disabled);
        press(login, R.id.btn_next);
        waitUntil(() -> str(R.string.common_account_disable).equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void job08_passwordLogin() {
        String m = mobile();
        server.addAccount(m, "pw123456");
        PasswordAuthActivity auth = open(PasswordAuthActivity.class, withPhone(PasswordAuthActivity.class, m));

        type(auth, R.id.et_password, "pw123456");
        press(auth, R.id.btn_commit);
        next(auth, MainActivity.class);
        Req login = server.lastRequest("auth/loginbymobile");
        assertEquals(m, login.param("mobile"));
        assertEquals(MyApp.getInstance().getUPushDeviceToken(), login.param("upush_device_token"));
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
        assertEquals(MyApp.getInstance().accountInfo.token, MyCacheDiskUtils.getInstance().getAccountInfo().token);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void job09_registerWithTheSmsCode() {
        String m = mobile();
        RegisterActivity register = open(RegisterActivity.class, withPhone(RegisterActivity.class, m));
        waitUntil(() -> toastShown(str(R.string.common_code_send_hint)));
        assertEquals("register", server.lastRequest("auth/sms-verifycode").param("type"));

        type(register, R.id.et_code, server.smsCode(m).equals("0000") ? "1111" : "0000");
        idle(50);
        assertTrue(toastShown("验证码错误，请重新输入"));
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.et_code, server.smsCode(m));
        PasswordResetActivity reset = next(register, PasswordResetActivity.class);
        assertEquals(str(R.string.login_last_step), ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        setPasswords(reset, "new12345");
        next(reset, MainActivity.class);
        assertEquals(server.smsCode(m), server.lastRequest("auth/register").param("sms_code"));
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
    }

    @Test
    public void job10_firstPasswordForAnAccountWithoutOne() {
        String m = mobile();
        server.addAccount(m, null);
        AuthCodeActivity code = open(AuthCodeActivity.class, withPhone(AuthCodeActivity.class, m));
        typeSmsCode(code, m);
        PasswordResetActivity reset = next(code, PasswordResetActivity.class);
        assertEquals(str(R.string.login_welcome_setting_pwd), ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());

        setPasswords(reset, "first123");
        next(reset, MainActivity.class);
        assertEquals("first123", server.lastRequest("auth/resetpasswd").param("password"));
        assertEquals("first123", server.lastRequest("auth/loginbymobile").param("password"));
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
    }

    @Test
    public void job11_forgotPasswordResetsAndLogsIn() {
        String m = mobile();
        server.addAccount(m, "old12345");
        PasswordAuthActivity auth = open(PasswordAuthActivity.class, withPhone(PasswordAuthActivity.class, m));
        press(auth, R.id.tv_forget);
        PasswordForgetActivity forget = next(auth, PasswordForgetActivity.class);
        typeSmsCode(forget, m);
        PasswordResetActivity reset = next(forget, PasswordResetActivity.class);
        assertEquals(str(R.string.login_set_new_pwd), ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());

        setPasswords(reset, "new12345");
        next(reset, MainActivity.class);
        assertTrue(toastShown(str(R.string.password_reset_success)));
        assertEquals("new12345", server.lastRequest("auth/loginbymobile").param("password"));
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
    }

    @Test
    public void job12_weChatSignInForANewWeChatUserAsksForAPhone() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        press(login, R.id.btn_wx);
        assertEquals(str(R.string.login_weixin_not_installed), lastToast());

        installWeChat();
        String code = "c" + mobile();
        signInWithWeChat(login, code);
        BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        assertEquals(code, server.lastRequest("auth/we-login").param("code"));
        WXLoginInfo info = (WXLoginInfo) bind.getIntent().getSerializableExtra("WXLoginInfo");
        assertEquals("wx_" + code, info.openid);
    }

    @Test
    public void job13_bindAPhoneToTheWeChatAccount() throws Exception {
        String m = mobile(), code = "c" + m;
        WXLoginInfo info = new WXLoginInfo();
        info.openid = "wx_" + code;
        info.access_token = "at_" + m;
        BindPhoneActivity bind = open(BindPhoneActivity.class,
                new Intent().putExtra("WXLoginInfo", info));
        type(bind, R.id.et_phone, m);
        press(bind, R.id.btn_next);
        WXAuthCodeActivity wxCode = next(bind, WXAuthCodeActivity.class);
        waitUntil(() -> server.smsCode(m) != null && toastShown(str(R.string.common_code_send_hint)));
        assertEquals("bind", server.lastRequest("auth/sms-verifycode").param("type"));

        type(wxCode, R.id.et_code, server.smsCode(m).equals("0000") ? "1111" : "0000");
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertEquals("", ((TextView) wxCode.findViewById(R.id.et_code)).getText().toString());

        type(wxCode, R.id.et_code, server.smsCode(m));
        MainActivity home = next(wxCode, MainActivity.class);
        assertEquals(info.openid, server.lastRequest("auth/we-login").param("openid"));
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
        // the home screen's delayed list refresh lands before the login screen clears the session
        waitUntil(() -> home.deviceListAdapter.getData() != null);
        home.finish();

        // The WeChat account is now linked: the next WeChat sign-in goes straight in.
        installWeChat();
        LoginActivity login = open(LoginActivity.class, new Intent());
        signInWithWeChat(login, code);
        next(login, MainActivity.class);
        assertEquals(m, MyApp.getInstance().accountInfo.mobile);
    }

    @Test
    public void job14_changePasswordFromMine() {
        String m = mobile();
        loginNewAccount(m);
        AccountInfoActivity account = open(AccountInfoActivity.class, new Intent());
        press(account, R.id.layout_change_pwd);
        ChangePWDAuthCodeActivity code = next(account, ChangePWDAuthCodeActivity.class);
        typeSmsCode(code, m);
        PasswordResetActivity reset = next(code, PasswordResetActivity.class);

        setPasswords(reset, "chg12345");
        waitUntil(reset::isFinishing);
        assertTrue(toastShown(str(R.string.password_reset_success)));
        assertEquals(m, server.lastRequest("auth/resetpasswd").param("mobile"));
        assertEquals("chg12345", server.lastRequest("auth/resetpasswd").param("password"));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void job15_copyTheWeChatId() {
        RegisterActivity register = open(RegisterActivity.class, withPhone(RegisterActivity.class, mobile()));
        press(register, R.id.btn_copy_wx);
        ClipboardManager clip = (ClipboardManager) register.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample_wx_id", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", lastToast());
    }

    @Test
    public void job16_changeAvatarFromTheAlbum() throws Exception {
        loginNewAccount(mobile());
        shadowOf(MyApp.getInstance()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = open(MainActivity.class, new Intent());
        press(main, R.id.iv_edit_head);
        ViewGroup menu = waitForDialog().findViewById(R.id.ll_menu_dialog_list);
        menu.getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        assertTrue(picker.intent.getComponent().getClassName().startsWith("com.luck.picture.lib."));

        // The picker's part: the user picks and crops a picture, which it compresses to a png file.
        File png = new File(main.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setCompressed(true);
        media.setCompressPath(png.getPath());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        String token = MyApp.getInstance().accountInfo.token;
        waitUntil(() -> MyApp.getInstance().accountInfo.avatar.startsWith(server.serverUrl() + "files/"));
        Req update = server.lastRequest("user/update-nick");
        assertEquals(token, update.token);
        assertTrue(update.param("avatar").startsWith("data:image/png;base64,"));
        assertEquals(MyApp.getInstance().accountInfo.avatar, MyCacheDiskUtils.getInstance().getAccountInfo().avatar);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void job17_accountInfoShowsTheUserAndTheirDevices() {
        String m = mobile();
        int uid = loginNewAccount(m);
        server.bindDevice(uid, server.addDevice());
        server.bindDevice(uid, server.addDevice());
        AccountInfoActivity account = open(AccountInfoActivity.class, new Intent());

        assertEquals(MyApp.getInstance().accountInfo.nickname, ((TextView) account.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(m, ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());
        RecyclerView devices = account.findViewById(R.id.recyclerView);
        waitUntil(() -> devices.getAdapter().getItemCount() == 2);
        idle(100);
        // each device's row in full, brought on screen as the user scrolls to it
        for (int i = 0; i < 2; i++) {
            View row = devices.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(row.getHeight() > 0 && row.getBottom() <= devices.getHeight());
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            idle(100);
            Rect seen = new Rect();
            assertTrue(row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
        }
        int shown = devices.getVisibility();
        press(account, R.id.layout_devicelist);
        assertEquals(shown == View.VISIBLE ? View.GONE : View.VISIBLE, devices.getVisibility());
    }

    @Test
    public void job18_logOut() {
        loginNewAccount(mobile());
        AccountInfoActivity account = open(AccountInfoActivity.class, new Intent());
        press(account, R.id.btn_logout);
        next(account, LoginActivity.class);
        assertTrue(account.isFinishing());
        assertNull(MyApp.getInstance().accountInfo);
        assertNull(MyCacheDiskUtils.getInstance().getAccountInfo());
    }
}
