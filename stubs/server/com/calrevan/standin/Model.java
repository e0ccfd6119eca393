// Stand-in for the app's backend (see BackendStandIn): the in-memory records it keeps
// (accounts, devices and their bindings, play lists, chat messages, user uploads).
package com.calrevan.standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static com.calrevan.standin.BackendStandIn.o;

public class Model {

    public static class Account {
        public int uid;
        public String mobile, password, nickname, avatar, inviteCode, openid, upushToken = "";
        public boolean disabled;
        public int musicPush = 1;

        JSONObject json(String token) {
            return o("uid", uid, "nickname", nickname, "avatar", avatar, "mobile", mobile, "token", token,
                    "invite_code", inviteCode, "referrer_mobile", "");
        }
    }

    public static class Binding {
        public String devuserid, pid;
        public int uid;
        public long createdAt;
    }

    /** One track of a play list (PlayMusicInfo / CurrentPlayMusicInfo / PlayStateInfo share these). */
    public static class Track {
        public String musicType = "", musicId = "", title = "", url = "", duration = "", cateName = "",
                author = "", headerUrl = "", lrc = "", koudaiAudioId = "", koudaiAudioUrl = "";
        public int listdetailId, filesize, userStoryId, sysStoryId;
        public long createdAt;

        JSONObject musicInfo() {
            return o("music_type", musicType, "listdetail_id", "" + listdetailId, "title", title, "url", url,
                    "duration", duration, "filesize", filesize, "created_at", createdAt,
                    "koudai_audio_id", koudaiAudioId, "koudai_audio_url", koudaiAudioUrl, "cate_name", cateName,
                    "author", author, "header_url", headerUrl, "music_id", musicId, "lrc_content", lrc);
        }
    }

    public static class PlayList {
        public int listId, isKoudai;
        public String comment = "", description = "", cateUrl = "", koudaiWorkId = "";
        public final List<Track> tracks = new ArrayList<>();
    }

    public static class ChatMsg {
        public String id, url, duration;
        public int fromUid; // 0 = sent by the device itself
        public long createdAt;
        public String deviceRead = "0";
    }

    public static class Device {
        public String pid, deviceid, blueMac, netMac, nickname = "我的小歌豚", qunliaoId, version = "1.0.0";
        public String isonline = "1", power = "80";
        public int charging, wifiSignal = 4;
        // soothing (anfu) state
        public int anfuStatus, anfuMusicId = 1, anfuVolume = 50, anfuBrightness = 100, anfuColor = 1,
                anfuMusicTimer = 2, anfuLightTimer = 2, anfuMusicFlag = 1, anfuLightFlag = 1;
        public String anfuMusicName = "";
        public String previewUrl = ""; // what the device was told to audition / preview
        // group chat
        public int micflag = 1, messagePush = 1;
        public String background = "default";
        public final List<ChatMsg> messages = new ArrayList<>();
        // playback
        public PlayList list;
        public int current;
        public int playrepeattype = 3, playtype = 1, playstatus = 0, otherVolume = 50, lefttime = -1,
                lefttype = 1, usetime, startsecond;
        public long timerStart;
        // SoftAP provisioning
        public String ssid, passphrase;
        /** The clz this device checked in with after SmartConfig or BluFi settings (binding-dev's clz). */
        public String clz;
        public boolean applied, sessionOk;
        public String fwTarget;

        Track track() {
            return list == null || list.tracks.isEmpty() ? null : list.tracks.get(Math.min(current, list.tracks.size() - 1));
        }
    }

    public static class UserMusic {
        public int id;
        public String title, url, pictureUrl, duration, updatedAt;
    }

    public static class UserStory {
        public int id;
        public String title, url, headerUrl, duration, updatedAt;
    }

    public static class SysMessage {
        public String id, title, content, imageUrl = "", goodsUrl = "", createdAt;
        public int status = 1;
    }
}
