// Stand-in for the app's backend (see BackendStandIn): user-dev/* (bindings, share codes, device status,
// firmware) and the device's own part: it applies send-cmd-dev commands to its state and reports them back
// through user-dev/list and websocket pushes, and it answers SoftAP provisioning (paths under softap/).
// SoftAP rule: prov-session succeeds iff pop == "abcd1234"; after apply_config the device reports
// "Connected" when the passphrase it was given is non-empty (it then waits on the network to be bound),
// "ConnectionFailed" with fail_reason "AuthError" when it is empty, and "Disconnected" before apply_config.
// Binding rule: binding-dev with blue_mac binds the device whose proto-ver reply (or MAC) that is, once it waits
// on the network (after apply_config); with clz it binds the device that received this phone's Wi-Fi settings
// (SmartConfig or BluFi, see WifiDevice) and checked in with that clz. Either waits CHECK_IN_MS for such a device;
// with none the request ends without an answer.
package com.calrevan.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrevan.standin.Model.Account;
import com.calrevan.standin.Model.Binding;
import com.calrevan.standin.Model.Device;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static com.calrevan.standin.BackendStandIn.*;

class DeviceApi {

    /** Newest firmware the stand-in offers; new devices run 1.0.0. */
    static final String FW_VERSION = "1.0.1";
    static final String POP = "abcd1234";
    /** How long binding-dev with clz waits for the device to check in. */
    static final long CHECK_IN_MS = 3000;

    private final BackendStandIn s;
    /** share code -> {device_pid, expiry in ms} */
    private final Map<String, Object[]> bindCodes = new HashMap<>();
    /** The device currently in SoftAP mode. */
    private String softApPid;
    final List<String> wantSay = new ArrayList<>();

    DeviceApi(BackendStandIn s) {
        this.s = s;
    }

    Device newDevice() {
        Device d = new Device();
        int n = s.nextId++;
        d.pid = "" + (800000 + n);
        d.deviceid = "XGT" + s.digits(9);
        d.blueMac = mac();
        d.netMac = mac();
        d.qunliaoId = "" + (500000 + n);
        d.anfuMusicName = s.contentApi.sysMusicTitle(d.anfuMusicId);
        s.devices.put(d.pid, d);
        s.playChatApi.defaultList(d);
        return d;
    }

    private String mac() {
        StringBuilder m = new StringBuilder();
        for (int i = 0; i < 6; i++) m.append(i == 0 ? "" : ":").append(String.format("%02X", s.random.nextInt(256)));
        return m.toString();
    }

    Binding bind(int uid, Device d) {
        s.waiting.remove(d.pid);
        if (d.pid.equals(softApPid)) softApPid = null;
        for (Binding b : s.bindings) if (b.uid == uid && b.pid.equals(d.pid)) return b;
        Binding b = new Binding();
        b.devuserid = "" + (s.nextId++);
        b.uid = uid;
        b.pid = d.pid;
        b.createdAt = now();
        s.bindings.add(b);
        return b;
    }

    Binding binding(int uid, String pid) {
        for (Binding b : s.bindings) if (b.uid == uid && b.pid.equals(pid)) return b;
        return null;
    }

    private Binding byDevuserid(String id) {
        for (Binding b : s.bindings) if (b.devuserid.equals(id)) return b;
        return null;
    }

    /** The caller's device named by device_pid, or null when it is not bound to the caller. */
    Device mine(Account a, String pid) {
        return pid != null && binding(a.uid, pid) != null ? s.devices.get(pid) : null;
    }

    JSONObject deviceInfo(Binding b) {
        Device d = s.devices.get(b.pid);
        return o("uid", "" + b.uid, "devuserid", b.devuserid, "blue_mac", d.blueMac, "net_mac", d.netMac,
                "device_pid", d.pid, "model_version", "XGT-1", "version", d.version, "k_token", "",
                "k_token_expires_at", "", "remote_ip", "", "deviceid", d.deviceid, "device_nickname", d.nickname,
                "device_qunliao_id", d.qunliaoId, "qunliao_name", d.nickname + "家庭群", "wifi_signal", "" + d.wifiSignal,
                "created_at", date(b.createdAt), "connect_fd", "", "isonline", d.isonline, "bindingstatus", "1",
                "devstatus", "1", "mode", "1", "logined_at", date(now()), "power", d.power, "micflag", "" + d.micflag,
                "other_volume", "" + d.otherVolume, "other_light_brightness", "" + d.anfuBrightness,
                "anfu_status", d.anfuStatus, "charging_status", d.charging, "anfu_music_id", "" + d.anfuMusicId,
                "anfu_music_name", d.anfuMusicName, "anfu_music_flag", "" + d.anfuMusicFlag,
                "anfu_music_timer", "" + d.anfuMusicTimer, "anfu_volume", "" + d.anfuVolume,
                "anfu_light_flag", "" + d.anfuLightFlag, "anfu_light_timer", "" + d.anfuLightTimer,
                "anfu_light_brightness", "" + d.anfuBrightness, "anfu_light_color", "" + d.anfuColor,
                "anfu_light_color_speed", "1");
    }

    MockResponse handle(Req r, Account a) throws JSONException {
        switch (r.path) {
            case "user-dev/list": {
                JSONArray out = new JSONArray();
                for (Binding b : s.bindings) if (b.uid == a.uid) out.put(deviceInfo(b));
                return ok(out);
            }
            case "user-dev/binding-dev":
                return bindingDev(r, a);
            case "user-dev/binding-dev-bycode": {
                Object[] c = bindCodes.get(r.param("binding_code", ""));
                if (c == null || (Long) c[1] < System.currentTimeMillis()) return fail("绑定码无效或已过期");
                Binding b = bind(a.uid, s.devices.get((String) c[0]));
                return ok(o("blue_mac", s.devices.get(b.pid).blueMac, "devuserid", b.devuserid, "device_pid", b.pid));
            }
            case "user-dev/get-binding-code": {
                Binding b = byDevuserid(r.param("devuserid", ""));
                if (b == null || b.uid != a.uid) return fail("设备未绑定");
                String code;
                do {
                    code = s.digits(4);
                } while (bindCodes.containsKey(code));
                long expire = System.currentTimeMillis() + r.intParam("expire_time", 10) * 60000L;
                bindCodes.put(code, new Object[]{b.pid, expire});
                return ok(o("uid", a.uid, "binding_code", code, "binding_expire", date(expire / 1000),
                        "devuserid", b.devuserid));
            }
            case "user-dev/unbinding-dev": {
                Binding b = byDevuserid(r.param("devuserid", ""));
                if (b == null || (b.uid != a.uid && binding(a.uid, b.pid) == null)) return fail("设备未绑定");
                s.bindings.remove(b);
                return ok(null);
            }
            case "user-dev/edit-device-name": {
                Binding b = byDevuserid(r.param("devuserid", ""));
                if (b == null || b.uid != a.uid) return fail("设备未绑定");
                s.devices.get(b.pid).nickname = r.param("device_nickname", "我的小歌豚");
                return ok(null);
            }
            case "user-dev/get-device-userinfo": {
                Device d = mine(a, r.param("device_pid"));
                if (d == null) return fail("设备未绑定");
                JSONArray out = new JSONArray();
                for (Binding b : s.bindings) {
                    if (!b.pid.equals(d.pid)) continue;
                    Account u = s.accounts.get(b.uid);
                    out.put(o("device_pid", d.pid, "other_user_uid", "" + u.uid, "created_at", date(b.createdAt),
                            "other_user_mobile", u.mobile, "other_user_nickname", u.nickname, "devuserid", b.devuserid));
                }
                return ok(out);
            }
            case "user-dev/want-say": {
                if (mine(a, r.param("device_pid")) == null) return fail("设备未绑定");
                if (r.param("advice", "").trim().isEmpty()) return fail("请输入内容");
                wantSay.add(r.param("device_pid") + ": " + r.param("advice"));
                return ok(null);
            }
            case "user-dev/query-device-status": {
                Device d = mine(a, r.param("device_pid"));
                if (d == null) return fail("设备未绑定");
                return ok(o("ret_status", "1".equals(d.isonline) ? 0 : 1, "wifi_signal", d.wifiSignal,
                        "power", Integer.parseInt(d.power), "charging_status", d.charging, "fw_version", d.version));
            }
            case "user-dev/dev-version": {
                Device d = mine(a, r.param("device_pid"));
                if (d == null) return fail("设备未绑定");
                if (AccountApi.compare(d.version, FW_VERSION) >= 0) return ok(null);
                String file = "fw_" + FW_VERSION + ".bin";
                return ok(o("channel", r.param("channel", "2"), "version", FW_VERSION, "filesize", (long) file.length(),
                        "download_url", s.mediaUrl(file), "update_log", "固件更新", "update_logs", a("提升稳定性"),
                        "is_force", 0, "download_type", 1));
            }
            case "user-dev/send-cmd-dev":
                return command(r, a);
            case "user-dev/get-anfu-music-list":
                if (mine(a, r.param("device_pid")) == null) return fail("设备未绑定");
                return ok(s.contentApi.anfuCollections());
        }
        return null;
    }

    private MockResponse bindingDev(Req r, Account a) {
        Device d = null;
        String mac = r.param("blue_mac"), clz = r.param("clz");
        if (mac != null) {
            try {
                JSONObject reply = new JSONObject(mac);
                mac = reply.optString("mac", mac);
            } catch (JSONException notJson) {
                // a plain MAC
            }
        }
        if (mac != null || clz != null) {
            long until = System.currentTimeMillis() + CHECK_IN_MS;
            while ((d = waitingDevice(mac, clz)) == null && System.currentTimeMillis() < until) {
                try {
                    s.wait(Math.max(1, until - System.currentTimeMillis())); // checkIn and apply_config notify
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // no device to pair with: the request ends without an answer, as a timed-out binding does
        if (d == null) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        Binding b = bind(a.uid, d);
        return ok(o("blue_mac", d.blueMac, "devuserid", b.devuserid, "device_pid", d.pid));
    }

    /** The waiting device with this MAC when one is given, else the one that checked in with this clz; or null. */
    private Device waitingDevice(String mac, String clz) {
        for (String pid : s.waiting) {
            Device d = s.devices.get(pid);
            if (mac != null ? d.blueMac.equalsIgnoreCase(mac) : clz.equals(d.clz)) return d;
        }
        return null;
    }

    // ------------------------------------------------------------------ the device's part

    private MockResponse command(Req r, Account a) {
        Device d = mine(a, r.param("device_pid"));
        if (d == null) return fail("设备未绑定");
        if (!"1".equals(d.isonline)) return fail("设备不在线");
        String type = r.param("type", ""), content = r.param("content", "");
        int v = r.intParam("content", -1);
        switch (type) {
            case "anfu_control":
                if (!content.matches("[01]{3}")) return fail("参数错误");
                d.anfuStatus = content.charAt(0) - '0';
                d.anfuMusicFlag = content.charAt(1) - '0';
                d.anfuLightFlag = content.charAt(2) - '0';
                if (d.anfuStatus == 1 && d.playtype == 2 && (d.playstatus == 1 || d.playstatus == 3)) {
                    d.playstatus = 2; // soothing pauses the device's playback
                }
                break;
            case "reset_anfu":
                d.anfuMusicId = 1;
                d.anfuMusicName = s.contentApi.sysMusicTitle(1);
                d.anfuVolume = 50;
                d.anfuBrightness = 100;
                d.anfuColor = 1;
                d.anfuMusicTimer = 2;
                d.anfuLightTimer = 2;
                d.anfuStatus = 0;
                d.anfuMusicFlag = 1;
                d.anfuLightFlag = 1;
                break;
            case "anfu_light_brightness":
                if (v < 0 || v > 100) return fail("参数错误");
                d.anfuBrightness = v;
                break;
            case "anfu_volume":
                if (v < 0 || v > 100) return fail("参数错误");
                d.anfuVolume = v;
                break;
            case "anfu_music_timer":
            case "anfu_light_timer":
            case "anfu_light_color":
                if (v < 1 || v > 6) return fail("参数错误");
                if (type.equals("anfu_music_timer")) d.anfuMusicTimer = v;
                else if (type.equals("anfu_light_timer")) d.anfuLightTimer = v;
                else d.anfuColor = v;
                break;
            case "anfu_music_id":
                if (v < 0) return fail("参数错误");
                d.anfuMusicId = v;
                d.anfuMusicName = v == 255 ? s.contentApi.userMusicTitle(a.uid, r.param("url"), r.param("ff_id"))
                        : s.contentApi.sysMusicTitle(v);
                break;
            case "audition_anfu_music":
                d.previewUrl = r.param("url", "");
                return ok(null);
            case "playoperate":
                if ("0".equals(content)) {
                    if (d.playtype != 1) { // a session playing on the phone goes on
                        d.playstatus = 0;
                        s.playChatApi.pushPlayStatus(d, false, -1);
                    }
                } else {
                    d.previewUrl = "";
                }
                return ok(null);
            case "other_volume":
                if (v < 0 || v > 100) return fail("参数错误");
                d.otherVolume = v;
                return ok(null);
            case "fw_update":
                return firmware(d, content);
            default:
                return fail("不支持的命令");
        }
        s.pushToDevice(d, anfuStatus(d), -1);
        return ok(null);
    }

    JSONObject anfuStatus(Device d) {
        return o("channel", "push-app-message", "type", "dev_anfu_status", "device_pid", d.pid,
                "anfu_status", d.anfuStatus, "anfu_music_id", d.anfuMusicId, "anfu_music_flag", d.anfuMusicFlag,
                "anfu_volume", d.anfuVolume, "anfu_light_flag", d.anfuLightFlag,
                "anfu_light_brightness", d.anfuBrightness, "anfu_light_color", d.anfuColor,
                "anfu_music_timer", d.anfuMusicTimer, "anfu_light_timer", d.anfuLightTimer,
                "anfu_music_name", d.anfuMusicName);
    }

    /** "<filesize>_<version>": the device reports updating (left_time 2, then 0) and then its new version. */
    private MockResponse firmware(final Device d, String content) {
        int u = content.indexOf('_');
        if (u < 0 || u == content.length() - 1) return fail("参数错误");
        final String version = content.substring(u + 1);
        d.fwTarget = version;
        s.later(() -> s.pushToDevice(d, o("channel", "push-app-message", "type", "updating", "device_pid", d.pid,
                "left_time", "2"), -1), 200);
        s.later(() -> {
            d.version = version;
            s.pushToDevice(d, o("channel", "push-app-message", "type", "updating", "device_pid", d.pid,
                    "left_time", "0"), -1);
        }, 400);
        s.later(() -> s.pushToDevice(d, o("channel", "push-app-message", "type", "dev_fw_version",
                "device_pid", d.pid, "new_version", version), -1), 600);
        return ok(o("estimated_time", 2));
    }

    /** The device in SoftAP mode answering the provisioning transport. */
    MockResponse softAp(Req r, String path) {
        Device d = softApPid == null ? null : s.devices.get(softApPid);
        if (d == null) {
            if (!"proto-ver".equals(path)) return new MockResponse().setResponseCode(404).setBody("{}");
            d = newDevice(); // only the probe that starts a provisioning finds a device in AP mode
            softApPid = d.pid;
        }
        JSONObject in;
        try {
            in = new JSONObject(r.bodyText());
        } catch (JSONException e) {
            in = new JSONObject();
        }
        switch (path) {
            case "proto-ver":
                return json(o("prov", o("ver", "v1.1", "cap", a("wifi_scan")), "mac", d.blueMac, "device_pid", d.pid));
            case "prov-session":
                d.sessionOk = POP.equals(in.optString("pop"));
                return json(o("status", d.sessionOk ? 0 : 1));
            case "prov-config":
                if (!d.sessionOk) return json(o("status", 1));
                switch (in.optString("cmd")) {
                    case "set_config":
                        d.ssid = in.optString("ssid");
                        d.passphrase = in.optString("passphrase");
                        d.applied = false;
                        return json(o("status", d.ssid.isEmpty() ? 1 : 0));
                    case "apply_config":
                        if (d.ssid == null) return json(o("status", 1));
                        d.applied = true;
                        if (!d.passphrase.isEmpty() && !s.waiting.contains(d.pid)) s.waiting.add(d.pid);
                        s.notifyAll();
                        return json(o("status", 0));
                    case "get_status":
                        if (!d.applied) return json(o("sta_state", "Disconnected"));
                        if (d.passphrase.isEmpty()) return json(o("sta_state", "ConnectionFailed", "fail_reason", "AuthError"));
                        return json(o("sta_state", "Connected"));
                }
                return json(o("status", 1));
        }
        return new MockResponse().setResponseCode(404).setBody("{}");
    }
}
