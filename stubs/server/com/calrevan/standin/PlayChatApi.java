// Stand-in for the app's backend (see BackendStandIn): play/* and user-koudai/{add-audio-to-playlist,
// set-audio-to-currentplay} (one current play list, current track and play state per device, with
// deviceplaystatus pushes to the device's other users) and user-msg/* (the device's family group chat:
// voice messages kept and served back, leave_msg pushes, group settings and backgrounds).
package com.calrevan.standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrevan.standin.Model.Account;
import com.calrevan.standin.Model.Binding;
import com.calrevan.standin.Model.ChatMsg;
import com.calrevan.standin.Model.Device;
import com.calrevan.standin.Model.PlayList;
import com.calrevan.standin.Model.Track;

import okhttp3.mockwebserver.MockResponse;

import static com.calrevan.standin.BackendStandIn.*;

class PlayChatApi {

    private final BackendStandIn s;

    PlayChatApi(BackendStandIn s) {
        this.s = s;
    }

    /** A new device starts with the system stories as its play list. */
    void defaultList(Device d) {
        d.list = s.contentApi.sysStoryList();
        d.current = 0;
    }

    private Device device(Account a, Req r) {
        return s.deviceApi.mine(a, r.param("device_pid"));
    }

    MockResponse handle(Req r, Account a) throws JSONException {
        switch (r.path) {
            case "play/get-play-list": {
                Device d = device(a, r);
                if (d == null) return fail("设备未绑定");
                JSONArray tracks = new JSONArray();
                for (Track t : d.list.tracks) tracks.put(t.musicInfo());
                JSONObject detail = o("list_id", "" + d.list.listId, "comment", d.list.comment,
                        "description", d.list.description, "cate_url", d.list.cateUrl,
                        "koudai_work_id", d.list.koudaiWorkId, "is_koudai", d.list.isKoudai, "listdetail", tracks);
                return ok(o("listdetail", a(detail), "currentplay", current(d)));
            }
            case "play/get-play-status": {
                Device d = device(a, r);
                if (d == null) return fail("设备未绑定");
                return ok(playState(d));
            }
            case "play/get-next-music":
                return nextMusic(r, a);
            case "play/change-play-status": {
                Device d = device(a, r);
                if (d == null) return fail("设备未绑定");
                int type = r.intParam("playtype", d.playtype), status = r.intParam("playstatus", d.playstatus);
                if (type < 1 || type > 2 || status < 0 || status > 3) return fail("参数错误");
                if (type == 2 && !"1".equals(d.isonline)) return fail("设备不在线");
                d.playtype = type;
                d.playstatus = status;
                if (r.param("startsecond") != null) d.startsecond = r.intParam("startsecond", 0);
                pushPlayStatus(d, false, a.uid);
                return ok(null);
            }
            case "play/change-status": {
                Device d = device(a, r);
                if (d == null) return fail("设备未绑定");
                if (r.param("playrepeattype") != null) {
                    int t = r.intParam("playrepeattype", 0);
                    if (t < 1 || t > 4) return fail("参数错误");
                    d.playrepeattype = t;
                }
                if (r.param("lefttime") != null) {
                    d.lefttype = r.intParam("lefttype", 1);
                    d.lefttime = r.intParam("lefttime", -1);
                    d.usetime = d.lefttime > 0 ? d.lefttime * 60 : 0;
                    d.timerStart = now();
                }
                pushPlayStatus(d, false, a.uid);
                return ok(null);
            }
            case "play/add-music-to-list":
                return addMusic(r, a);
            case "user-koudai/add-audio-to-playlist":
                return addAudio(r, a);
            case "user-koudai/set-audio-to-currentplay": {
                Device d = device(a, r);
                if (d == null) return fail("设备未绑定");
                for (int i = 0; i < d.list.tracks.size(); i++) {
                    if (d.list.tracks.get(i).koudaiAudioId.equals(r.param("current_audio_id"))) {
                        d.current = i;
                        pushPlayStatus(d, true, a.uid);
                        return ok(null);
                    }
                }
                return fail("播放列表中没有该音频");
            }
        }
        if (r.path.startsWith("user-msg/")) return chat(r, a);
        return null;
    }

    // ------------------------------------------------------------------ playback

    JSONObject current(Device d) {
        Track t = d.track();
        return o("list_id", d.list.listId, "listdetail_id", "" + t.listdetailId, "title", t.title, "author", t.author,
                "url", t.url, "duration", t.duration, "cate_name", t.cateName, "header_url", t.headerUrl,
                "filesize", t.filesize, "user_story_id", t.userStoryId, "sys_story_id", t.sysStoryId,
                "is_koudai", d.list.isKoudai, "koudai_audio_id", t.koudaiAudioId, "koudai_work_id", d.list.koudaiWorkId,
                "koudai_audio_url", t.koudaiAudioUrl, "created_at", t.createdAt, "lrc_content", t.lrc);
    }

    private JSONObject playState(Device d) {
        Track t = d.track();
        int usetime = d.lefttime > 0 ? (int) Math.max(0, d.usetime - (now() - d.timerStart)) : 0;
        return o("playrepeattype", d.playrepeattype, "playtype", d.playtype, "usetime", usetime,
                "lefttime", d.lefttime, "playstatus", d.playstatus, "other_volume", d.otherVolume,
                "list_id", d.list.listId, "listname", d.list.comment, "listdetail_id", t.listdetailId,
                "title", t.title, "url", t.url, "duration", t.duration, "lrc_content", t.lrc,
                "header_url", t.headerUrl, "cate_name", t.cateName, "created_at", t.createdAt,
                "isonline", "1".equals(d.isonline) ? 1 : 0, "lefttype", d.lefttype, "is_koudai", d.list.isKoudai);
    }

    /** deviceplaystatus to the device's users except exceptUid; trackChanged sends type 3 with the track. */
    void pushPlayStatus(Device d, boolean trackChanged, int exceptUid) {
        Track t = d.track();
        JSONObject detail = o("list_id", d.list.listId, "listdetail_id", "" + t.listdetailId, "cate_name", t.cateName,
                "title", t.title, "author", t.author, "duration", t.duration, "url", t.url, "header_url", t.headerUrl,
                "lrc_content", t.lrc, "created_at", t.createdAt, "koudai_work_id", d.list.koudaiWorkId,
                "koudai_audio_id", t.koudaiAudioId, "koudai_audio_url", t.koudaiAudioUrl);
        s.pushToDevice(d, o("channel", "push-app-message", "type", "deviceplaystatus", "device_pid", d.pid,
                "deviceplay_status", d.playstatus == 1 || d.playstatus == 3 ? 1 : 2,
                "deviceplay_type", trackChanged ? 3 : 1, "deviceplay_id", "" + t.listdetailId,
                "is_koudai", d.list.isKoudai, "music_detail", detail), exceptUid);
    }

    /** next/pre: repeat 4 picks at random, otherwise the neighbour; past either end the list is finished. */
    private MockResponse nextMusic(Req r, Account a) {
        Device d = device(a, r);
        if (d == null) return fail("设备未绑定");
        int n = d.list.tracks.size(), i;
        if (d.playrepeattype == 4 && n > 1) {
            do {
                i = s.random.nextInt(n);
            } while (i == d.current);
        } else {
            i = d.current + ("pre".equals(r.param("next_pre")) ? -1 : 1);
        }
        if (i < 0) return fail("已经是第一首了");
        if (i >= n) return fail("播放列表已播放完毕");
        d.current = i;
        d.startsecond = 0;
        pushPlayStatus(d, true, a.uid);
        return ok(current(d));
    }

    private MockResponse addMusic(Req r, Account a) {
        Device d = device(a, r);
        if (d == null) return fail("设备未绑定");
        String type = r.param("music_type", ""), id = r.param("music_id", "");
        if (find(d.list, type, id) < 0) {
            PlayList l = "1".equals(type) ? s.contentApi.userStoryList(a.uid)
                    : "3".equals(type) ? s.contentApi.sysStoryList() : null;
            if (l == null || find(l, type, id) < 0) return fail("音频不存在");
            d.list = l;
        }
        d.current = find(d.list, type, id);
        d.startsecond = 0;
        pushPlayStatus(d, true, a.uid);
        return ok(null);
    }

    private static int find(PlayList l, String type, String id) {
        for (int i = 0; i < l.tracks.size(); i++) {
            Track t = l.tracks.get(i);
            if (t.musicType.equals(type) && t.musicId.equals(id)) return i;
        }
        return -1;
    }

    /** The work becomes the play list (is_koudai 2 for the stand-in's GF albums, else 1). */
    private MockResponse addAudio(Req r, Account a) throws JSONException {
        Device d = r.param("device_pid") != null ? device(a, r) : null;
        if (d == null && r.param("device_pid") == null) {
            for (Binding b : s.bindings) if (d == null && b.uid == a.uid) d = s.devices.get(b.pid);
        }
        if (d == null) return fail("设备未绑定");
        JSONArray audios = new JSONArray(r.param("audio_info", "[]"));
        if (audios.length() == 0) return fail("没有可播放的音频");
        String workId = r.param("work_id", "");
        JSONObject gf = s.contentApi.gfAlbum(workId);
        JSONObject work = s.contentApi.work(workId);
        PlayList l = new PlayList();
        l.listId = s.nextId++;
        l.isKoudai = gf != null ? 2 : 1;
        l.koudaiWorkId = workId;
        JSONObject info = gf != null ? gf : work;
        if (info != null) {
            l.comment = info.optString("title", info.optString("name"));
            l.description = info.optString("description");
            l.cateUrl = info.optString("picture_url", info.optString("icon"));
        }
        for (int i = 0; i < audios.length(); i++) {
            JSONObject x = audios.getJSONObject(i);
            Track t = newTrack();
            t.koudaiAudioId = x.optString("audio_id");
            JSONObject known = gf != null ? find(gf.optJSONArray("audioinfo"), "audio_id", t.koudaiAudioId)
                    : work == null ? null : find(work.optJSONArray("audios"), "id", t.koudaiAudioId);
            if (gf != null) {
                t.url = x.optString("play_url");
            } else {
                t.koudaiAudioUrl = x.optString("play_url");
            }
            if (known != null) {
                t.title = known.optString("title", known.optString("name"));
                t.author = known.optString("author");
                t.duration = known.has("duration") && gf == null ? ContentApi.mmss(known.optInt("duration"))
                        : known.optString("duration");
            }
            t.cateName = l.comment;
            t.headerUrl = l.cateUrl.isEmpty() ? s.mediaUrl("cover.png") : l.cateUrl;
            l.tracks.add(t);
        }
        d.list = l;
        d.current = Math.max(0, find(l, r.param("current_audio_id", "")));
        d.startsecond = 0;
        pushPlayStatus(d, true, a.uid);
        return ok(null);
    }

    private static int find(PlayList l, String audioId) {
        for (int i = 0; i < l.tracks.size(); i++) if (l.tracks.get(i).koudaiAudioId.equals(audioId)) return i;
        return -1;
    }

    private static JSONObject find(JSONArray arr, String key, String value) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject x = arr.optJSONObject(i);
            if (x != null && value.equals(x.optString(key))) return x;
        }
        return null;
    }

    Track newTrack() {
        Track t = new Track();
        t.listdetailId = s.nextId++;
        t.createdAt = now();
        return t;
    }

    // ------------------------------------------------------------------ chat

    private Device group(Account a, Req r) {
        String q = r.param("device_qunliao_id");
        for (Device d : s.devices.values()) {
            if (d.qunliaoId.equals(q) && s.deviceApi.binding(a.uid, d.pid) != null) return d;
        }
        return null;
    }

    /** Keeps a message from fromUid (0 = the device) and pushes leave_msg to the other members. */
    ChatMsg addMessage(Device d, int fromUid, String url, int seconds) {
        final ChatMsg m = new ChatMsg();
        m.id = "" + s.nextId++;
        m.fromUid = fromUid;
        m.url = url;
        m.duration = seconds / 60 + ":" + String.format("%02d", seconds % 60);
        m.createdAt = now();
        d.messages.add(m);
        Account from = s.accounts.get(fromUid);
        s.pushToDevice(d, o("channel", "push-app-message", "type", "leave_msg", "device_pid", d.pid,
                "created_at", m.createdAt, "content", url, "uid", "" + fromUid,
                "user_headerimg", from != null ? from.avatar : s.mediaUrl("device.png"), "duration", m.duration,
                "msgid", m.id), fromUid);
        // an online device plays what the family sends; the message then reads as played
        if (fromUid != 0 && "1".equals(d.isonline)) s.later(() -> m.deviceRead = "1", 1000);
        return m;
    }

    private MockResponse chat(Req r, Account a) {
        if (r.path.equals("user-msg/get-sys-biansheng-info")) return ok(s.contentApi.voiceEffects());
        Device d = group(a, r);
        if (d == null && r.param("device_pid") != null) d = device(a, r);
        if (d == null) return fail("群聊不存在");
        switch (r.path) {
            case "user-msg/get-message": {
                long before = r.param("created_at") != null ? Long.parseLong(r.param("created_at")) : Long.MAX_VALUE;
                long after = r.param("end_at") != null ? Long.parseLong(r.param("end_at")) : 0;
                JSONArray out = new JSONArray();
                for (int i = d.messages.size() - 1; i >= 0 && out.length() < 10; i--) {
                    ChatMsg m = d.messages.get(i);
                    if (m.createdAt >= before || m.createdAt <= after) continue;
                    Account from = s.accounts.get(m.fromUid);
                    out.put(o("created_at", "" + m.createdAt, "message_url", m.url,
                            "left_right", m.fromUid == a.uid ? "right" : "left", "duration", m.duration,
                            "head_img", from != null ? from.avatar : s.mediaUrl("device.png"),
                            "leave_msg_id", m.id, "device_read_status", m.deviceRead));
                }
                return ok(out);
            }
            case "user-msg/send-message": {
                Req.FilePart f = r.file("appMsgFile");
                if (f == null || f.data.length == 0) return fail("没有语音文件");
                ChatMsg m = addMessage(d, a.uid, s.keepFile(f), seconds(f));
                return ok(o("leave_msg_id", m.id, "message_url", m.url, "created_at", "" + m.createdAt,
                        "duration", m.duration));
            }
            case "user-msg/get-qun-info": {
                JSONArray members = new JSONArray();
                for (Binding b : s.bindings) {
                    if (!b.pid.equals(d.pid)) continue;
                    Account u = s.accounts.get(b.uid);
                    members.put(o("nickname", u.nickname, "avatar", u.avatar));
                }
                return ok(o("backgroundurl", d.background, "message_push", d.messagePush, "micflag", d.micflag,
                        "qunliao_name", d.nickname + "家庭群", "qunuserinfo", members));
            }
            case "user-msg/modify-qun-info":
                if (r.param("micflag") != null) {
                    if (!"1".equals(d.isonline)) return fail("设备不在线");
                    d.micflag = r.intParam("micflag", d.micflag);
                }
                if (r.param("message_push") != null) d.messagePush = r.intParam("message_push", d.messagePush);
                return ok(null);
            case "user-msg/get-default-back-pic": {
                JSONArray out = new JSONArray();
                for (String[] bg : s.contentApi.backgrounds()) {
                    out.put(o("background_url", bg[1], "oldfilepath", bg[0], "iscurrent", bg[1].equals(d.background) ? 1 : 0));
                }
                return ok(out);
            }
            case "user-msg/set-back-pic": {
                String url = null;
                if ("2".equals(r.param("type"))) {
                    Req.FilePart f = r.file("userFile");
                    if (f != null && f.data.length > 0) url = s.keepFile(f);
                } else {
                    for (String[] bg : s.contentApi.backgrounds()) if (bg[0].equals(r.param("oldfilepath"))) url = bg[1];
                }
                if (url == null) return fail("背景图片无效");
                d.background = url;
                s.pushToDevice(d, o("channel", "push-app-message", "type", "change_message_background",
                        "device_pid", d.pid, "backgroundurl", url), a.uid);
                return ok(o("backgroundurl", url));
            }
        }
        return null;
    }

    /** Length of a voice file: read from a wav header, else counted from its MPEG audio (layer III) frames. */
    static int seconds(Req.FilePart f) {
        byte[] b = f.data;
        if (b.length > 44 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F') {
            int byteRate = (b[28] & 0xff) | (b[29] & 0xff) << 8 | (b[30] & 0xff) << 16 | (b[31] & 0xff) << 24;
            if (byteRate > 0) return Math.max(1, Math.round((b.length - 44) / (float) byteRate));
        }
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        double seconds = 0;
        while (i + 4 <= b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0) {
            int version = (b[i + 1] >> 3) & 3; // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
            int bitrateIndex = (b[i + 2] >> 4) & 15, rateIndex = (b[i + 2] >> 2) & 3;
            if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) break;
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
            int rate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = version == 3 ? 1152 : 576;
            i += samples / 8 * kbps * 1000 / rate + ((b[i + 2] >> 1) & 1);
            seconds += samples / (double) rate;
        }
        return Math.max(1, (int) Math.round(seconds));
    }

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
}
