// Stand-in for the app's backend (see BackendStandIn): app/*, auth/* and user/* (boot data, accounts,
// SMS codes made per request, login tokens, WeChat login by code, avatar, feedback, system messages).
package com.calrevan.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.json.JSONArray;

import com.calrevan.standin.Model.Account;
import com.calrevan.standin.Model.SysMessage;

import okhttp3.mockwebserver.MockResponse;

import static com.calrevan.standin.BackendStandIn.*;

class AccountApi {

    /** App version the stand-in offers; an app sending an older versionName gets it as an update. */
    String appVersion = "1.0.0";
    /** Whether the offered version must be installed (is_force). */
    boolean appForce;

    private final BackendStandIn s;
    final Map<Integer, List<SysMessage>> sysMessages = new HashMap<>();
    final List<String> advice = new ArrayList<>();

    AccountApi(BackendStandIn s) {
        this.s = s;
    }

    Account create(String mobile, String password) {
        Account a = new Account();
        a.uid = s.nextUid++;
        a.mobile = mobile;
        a.password = password;
        a.nickname = "用户" + (mobile != null && mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : a.uid);
        a.avatar = s.mediaUrl("avatar_" + a.uid + ".png");
        a.inviteCode = s.digits(6);
        s.accounts.put(a.uid, a);
        addSysMessage(a.uid, "欢迎使用小歌豚", "欢迎使用小歌豚，绑定设备后即可开始使用。");
        return a;
    }

    String issueToken(Account a) {
        String t = Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
        s.tokens.put(t, a.uid);
        return t;
    }

    SysMessage addSysMessage(int uid, String title, String content) {
        SysMessage m = new SysMessage();
        m.id = "" + s.nextId++;
        m.title = title;
        m.content = content;
        m.createdAt = date(now());
        List<SysMessage> list = sysMessages.get(uid);
        if (list == null) sysMessages.put(uid, list = new ArrayList<>());
        list.add(0, m);
        return m;
    }

    private Account byMobile(String mobile) {
        for (Account a : s.accounts.values()) if (a.mobile != null && a.mobile.equals(mobile)) return a;
        return null;
    }

    private boolean smsOk(Req r) {
        String code = s.smsCodes.get(r.param("mobile"));
        return code != null && code.equals(r.param("sms_code"));
    }

    MockResponse handle(Req r, Account a) {
        switch (r.path) {
            case "app/info":
                return ok(o("startimg", s.mediaUrl("start.png")));
            case "app/guide":
                return ok(a(s.mediaUrl("guide1.png"), s.mediaUrl("guide2.png"), s.mediaUrl("guide3.png")));
            case "app/version": {
                String v = r.param("version", "");
                if (v.isEmpty() || compare(v, appVersion) >= 0) return ok(null);
                return ok(o("channel", r.param("channel", "0"), "version", appVersion,
                        "download_url", s.serverUrl() + "media/app-" + appVersion + ".bin", "update_log", "新版本",
                        "update_logs", a("修复已知问题"), "is_force", appForce ? 1 : 0, "download_type", 1,
                        "device_type", r.param("deviceType", "1")));
            }
            case "app/get-user-privacy":
                return ok("<html><body><h3>隐私政策</h3><p>本应用仅在提供服务所需范围内使用您的手机号与设备信息。</p></body></html>");
            case "auth/is-mobile-register": {
                Account x = byMobile(r.param("mobile"));
                if (x == null) return code(2, "未注册", null);
                if (x.disabled) return code(4, "账号已禁用", null);
                if (x.password == null) return code(3, "未设置密码", null);
                return ok(null);
            }
            case "auth/sms-verifycode": {
                String mobile = r.param("mobile", "");
                if (!mobile.matches("\\d{11}")) return fail("手机号格式不正确");
                String code = s.digits(4);
                s.smsCodes.put(mobile, code);
                return ok(code);
            }
            case "auth/register": {
                String mobile = r.param("mobile", "");
                Account x = byMobile(mobile);
                if (x != null && x.password != null) return fail("该手机号已注册");
                if (!smsOk(r)) return fail("验证码错误");
                if (r.param("password", "").isEmpty() || !r.param("password").equals(r.param("re_password")))
                    return fail("两次输入的密码不一致");
                if (x == null) x = create(mobile, null);
                x.password = r.param("password");
                return ok(null);
            }
            case "auth/resetpasswd": {
                Account x = byMobile(r.param("mobile"));
                if (x == null) return fail("该手机号未注册");
                if (!smsOk(r)) return fail("验证码错误");
                if (r.param("password", "").isEmpty() || !r.param("password").equals(r.param("re_password")))
                    return fail("两次输入的密码不一致");
                x.password = r.param("password");
                return ok(null);
            }
            case "auth/loginbymobile": {
                Account x = byMobile(r.param("mobile"));
                if (x == null || x.password == null || !x.password.equals(r.param("password")))
                    return fail("手机号或密码错误");
                if (x.disabled) return fail("账号已禁用");
                x.upushToken = r.param("upush_device_token", x.upushToken);
                return ok(x.json(issueToken(x)));
            }
            case "auth/we-login":
                return weLogin(r);
            case "auth/bind-upushtoken":
                a.upushToken = r.param("upush_device_token", "");
                return ok(null);
            case "user/update-nick": {
                String url = s.keepDataUri(r.param("avatar"));
                if (!url.isEmpty()) a.avatar = url;
                if (r.param("nickname") != null) a.nickname = r.param("nickname");
                return ok(o("avatar", a.avatar, "nickname", a.nickname, "message_push", "" + a.musicPush,
                        "wx_number", "", "realname", "", "person_signature", ""));
            }
            case "user/user-advice":
                if (r.param("advice", "").trim().isEmpty()) return fail("请输入内容");
                advice.add(a.uid + ": " + r.param("advice"));
                return ok(null);
            case "user/get-qinsheng-info":
                return ok(o("hsqcount", "" + s.contentApi.musicOf(a.uid).size(),
                        "gsqcount", "" + s.contentApi.storiesOf(a.uid).size(),
                        "anfu_music_desc", "用你的声音为宝宝唱首安抚歌", "story_desc", "用你的声音给宝宝讲个故事"));
            case "user/message-list": {
                List<SysMessage> list = messages(a.uid);
                int page = Math.max(1, r.intParam("page", 1));
                JSONArray out = new JSONArray();
                for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
                    SysMessage m = list.get(i);
                    out.put(o("id", m.id, "title", m.title, "content", m.content, "status", m.status,
                            "image_url", m.imageUrl, "created_at", m.createdAt, "updated_at", m.createdAt,
                            "goods_url", m.goodsUrl));
                }
                return ok(out);
            }
            case "user/message-confirm":
                for (SysMessage m : messages(a.uid)) {
                    if (m.id.equals(r.param("id"))) {
                        m.status = 2;
                        return ok(null);
                    }
                }
                return fail("消息不存在");
            case "user/message-noread-number": {
                int n = 0;
                for (SysMessage m : messages(a.uid)) if (m.status == 1) n++;
                return ok(n);
            }
        }
        return null;
    }

    private List<SysMessage> messages(int uid) {
        List<SysMessage> l = sysMessages.get(uid);
        return l == null ? new ArrayList<SysMessage>() : l;
    }

    /**
     * WeChat login. The stand-in has no WeChat: the openid of an auth code is "wx_" + code. Code form:
     * linked account -> 0 + AccountInfo, else 2 + {openid, access_token}. Bind form (mobile + sms_code):
     * links the openid to that mobile's account (made without password if new) -> 0 + AccountInfo.
     */
    private MockResponse weLogin(Req r) {
        if (r.param("openid") != null) {
            if (!smsOk(r)) return fail("验证码错误");
            Account x = byMobile(r.param("mobile"));
            if (x == null) x = create(r.param("mobile"), null);
            x.openid = r.param("openid");
            x.upushToken = r.param("upush_device_token", x.upushToken);
            return ok(x.json(issueToken(x)));
        }
        String code = r.param("code", "");
        if (code.isEmpty()) return fail("微信授权失败");
        String openid = "wx_" + code;
        for (Account x : s.accounts.values()) {
            if (openid.equals(x.openid)) return ok(x.json(issueToken(x)));
        }
        return code(2, "请绑定手机号", o("openid", openid, "access_token", "at_" + s.digits(12)));
    }

    static int compare(String v1, String v2) {
        String[] x = v1.split("\\."), y = v2.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
