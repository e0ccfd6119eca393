// Stand-in for the app's backend (see BackendStandIn): user-cz/* and user-cz-story/* (creation catalogue,
// the users' uploaded soothing music and stories), user-koudai/* teach data, the KouDai open API
// (api/v3/cat/list, work/list, work/info, work/query) and Baidu speech-to-text (oauth/2.0/token, pro_api).
// Everything answers from the small data set below, which ships with the stand-in; its media URLs are
// served by BackendStandIn (media/...). Speech-to-text cannot recognise speech here: it checks the request
// like the recogniser would and answers in its shape with a text giving the clip's length.
package com.calrevan.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrevan.standin.Model.Account;
import com.calrevan.standin.Model.PlayList;
import com.calrevan.standin.Model.Track;
import com.calrevan.standin.Model.UserMusic;
import com.calrevan.standin.Model.UserStory;

import okhttp3.mockwebserver.MockResponse;

import static com.calrevan.standin.BackendStandIn.*;

class ContentApi {

    static final String KOUDAI_APP_ID = "20001", KOUDAI_SECRET = "standin-secret";

    private final BackendStandIn s;
    private final Map<Integer, List<UserMusic>> music = new HashMap<>();
    private final Map<Integer, List<UserStory>> stories = new HashMap<>();
    private final Set<String> baiduTokens = new HashSet<>();
    private final long dataTime = 1700000000L;

    ContentApi(BackendStandIn s) {
        this.s = s;
    }

    // ------------------------------------------------------------------ data set

    /** System soothing music: {id, collection, title, seconds}. */
    private static final Object[][] SYS_MUSIC = {
            {1, "1", "勃拉姆斯摇篮曲", 200}, {2, "1", "小星星", 150}, {3, "2", "雨声", 300}, {4, "2", "海浪", 300}};
    private static final String[][] COLLECTIONS = {{"1", "摇篮曲"}, {"2", "白噪音"}};
    /** System stories: {sys_story_id, title, author, seconds}. */
    private static final Object[][] SYS_STORY = {
            {1, "小红帽", "格林兄弟", 240}, {2, "丑小鸭", "安徒生", 300}, {3, "龟兔赛跑", "伊索", 180}, {4, "小蝌蚪找妈妈", "方惠珍", 210}};
    /** KouDai categories: {id, name, parent}. */
    private static final Object[][] CATS = {
            {101, "儿歌", 0}, {102, "故事", 0}, {103, "国学", 0}, {1011, "经典儿歌", 101}, {1021, "童话故事", 102}, {8118, "热门儿歌", 101}};
    /** KouDai works: {id, name, age_from, age_to, cat ids, audio titles}. */
    private static final Object[][] WORKS = {
            {"3001", "小星星", 0, 3, new int[]{101, 1011, 8118}, new String[]{"小星星", "小星星（伴奏）"}},
            {"3002", "两只老虎", 0, 3, new int[]{101, 1011}, new String[]{"两只老虎"}},
            {"3003", "三只小猪", 3, 6, new int[]{102, 1021}, new String[]{"三只小猪 上", "三只小猪 下"}},
            {"3004", "龟兔赛跑", 3, 6, new int[]{102}, new String[]{"龟兔赛跑"}},
            {"3005", "三字经", 4, 8, new int[]{103}, new String[]{"三字经 一", "三字经 二", "三字经 三"}}};
    /** GF albums (is_koudai 2): {work_id, title, audio titles}. */
    private static final Object[][] GF = {
            {"gf01", "宝宝睡前儿歌", new String[]{"摇啊摇", "月亮船"}},
            {"gf02", "宝宝早教故事", new String[]{"小熊请客", "小猫钓鱼"}}};
    private static final String[][] LRC_TAGS = {{"1", "儿歌"}, {"2", "摇篮曲"}};
    /** Lyrics to sing: {cate_id, id, title, lines...}. */
    private static final String[][] LRC = {
            {"1", "1", "小星星", "一闪一闪亮晶晶", "满天都是小星星"},
            {"1", "2", "两只老虎", "两只老虎 两只老虎", "跑得快 跑得快"},
            {"2", "3", "摇篮曲", "睡吧睡吧 我亲爱的宝贝", "妈妈的双手轻轻摇着你"}};
    private static final String[][] BGM_TAGS = {{"1", "轻音乐"}, {"2", "自然"}};
    private static final String[][] BGM = {{"1", "1", "钢琴晚安曲"}, {"1", "2", "八音盒"}, {"2", "3", "森林鸟鸣"}};
    private static final String[][] STORY_BGM_TAGS = {{"1", "温馨"}, {"2", "冒险"}};
    private static final String[][] STORY_BGM = {{"1", "4", "温馨夜晚"}, {"2", "5", "勇敢出发"}};

    static String mmss(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    String sysMusicTitle(int id) {
        for (Object[] m : SYS_MUSIC) if ((Integer) m[0] == id) return (String) m[2];
        return "安抚音乐" + id;
    }

    String userMusicTitle(int uid, String url, String ffId) {
        if (ffId != null && ffId.matches("s\\d+")) return sysMusicTitle(Integer.parseInt(ffId.substring(1)));
        for (UserMusic m : musicOf(uid)) {
            if (m.url.equals(url) || ("u" + m.id).equals(ffId)) return m.title;
        }
        return "我的安抚音乐";
    }

    List<UserMusic> musicOf(int uid) {
        List<UserMusic> l = music.get(uid);
        if (l == null) music.put(uid, l = new ArrayList<>());
        return l;
    }

    List<UserStory> storiesOf(int uid) {
        List<UserStory> l = stories.get(uid);
        if (l == null) stories.put(uid, l = new ArrayList<>());
        return l;
    }

    /** get-anfu-music-list: one object per collection, in order. */
    JSONObject anfuCollections() {
        JSONObject out = new JSONObject();
        try {
            for (String[] c : COLLECTIONS) {
                JSONArray info = new JSONArray();
                for (Object[] m : SYS_MUSIC) {
                    if (!c[0].equals(m[1])) continue;
                    info.put(o("title", m[2], "anfu_music_id", "" + m[0], "duration", mmss((Integer) m[3]),
                            "url", s.mediaUrl("anfu_" + m[0] + ".wav", (Integer) m[3]), "picture_url", s.mediaUrl("anfu_" + m[0] + ".png"),
                            "updated_at", "" + dataTime, "ff_id", "s" + m[0]));
                }
                out.put(c[0], o("title", c[1], "info", info));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    PlayList sysStoryList() {
        PlayList l = new PlayList();
        l.listId = 1;
        l.comment = "系统故事";
        l.description = "精选睡前故事";
        l.cateUrl = s.mediaUrl("story_cate.png");
        for (Object[] st : SYS_STORY) {
            Track t = s.playChatApi.newTrack();
            t.musicType = "3";
            t.musicId = "" + st[0];
            t.sysStoryId = (Integer) st[0];
            t.title = (String) st[1];
            t.author = (String) st[2];
            t.duration = mmss((Integer) st[3]);
            t.url = s.mediaUrl("story_" + st[0] + ".wav", (Integer) st[3]);
            t.headerUrl = s.mediaUrl("story_" + st[0] + ".png");
            t.cateName = l.comment;
            t.createdAt = dataTime;
            l.tracks.add(t);
        }
        return l;
    }

    PlayList userStoryList(int uid) {
        if (storiesOf(uid).isEmpty()) return null;
        PlayList l = new PlayList();
        l.listId = 2;
        l.comment = "我的故事";
        l.description = "我录制的故事";
        l.cateUrl = s.mediaUrl("my_story.png");
        for (UserStory st : storiesOf(uid)) {
            Track t = s.playChatApi.newTrack();
            t.musicType = "1";
            t.musicId = "" + st.id;
            t.userStoryId = st.id;
            t.title = st.title;
            t.author = s.accounts.get(uid).nickname;
            t.duration = mmss(Integer.parseInt(st.duration) / 1000);
            t.url = st.url;
            t.headerUrl = st.headerUrl.isEmpty() ? l.cateUrl : st.headerUrl;
            t.cateName = l.comment;
            l.tracks.add(t);
        }
        return l;
    }

    /** Chat backgrounds: {oldfilepath, url}. */
    List<String[]> backgrounds() {
        List<String[]> l = new ArrayList<>();
        l.add(new String[]{"default", "default"}); // the app's built-in default entry comes first
        for (int i = 1; i <= 3; i++) l.add(new String[]{"sys/bg" + i + ".png", s.mediaUrl("bg" + i + ".png")});
        return l;
    }

    JSONArray voiceEffects() {
        return a(o("pitch", 0.0, "tempo", 100, "rate", 1.0, "title", "原声", "header_url", s.mediaUrl("fx_0.png")),
                o("pitch", 6.0, "tempo", 100, "rate", 1.0, "title", "小黄人", "header_url", s.mediaUrl("fx_1.png")),
                o("pitch", -5.0, "tempo", 100, "rate", 1.0, "title", "大叔", "header_url", s.mediaUrl("fx_2.png")),
                o("pitch", 0.0, "tempo", 150, "rate", 1.0, "title", "快嘴", "header_url", s.mediaUrl("fx_3.png")));
    }

    private JSONObject audio(String workId, int i, String title) {
        int seconds = 60 + 30 * i;
        return o("id", workId + "0" + (i + 1), "name", title, "type", 1,
                "play_url", s.mediaUrl("koudai_" + workId + "_" + (i + 1) + ".wav", seconds), "duration", seconds, "status", 1);
    }

    private JSONObject cat(Object[] c) {
        int works = 0, audios = 0;
        for (Object[] w : WORKS) {
            for (int id : (int[]) w[4]) {
                if (id == (Integer) c[0]) {
                    works++;
                    audios += ((String[]) w[5]).length;
                }
            }
        }
        return o("id", c[0], "name", c[1], "icon", s.mediaUrl("cat_" + c[0] + ".png"), "parent", c[2],
                "works_num", works, "audios_num", audios, "age_scope", "0-8");
    }

    /** A KouDai work (KouDaiWork shape), with its cats and audios. */
    JSONObject work(String id) {
        for (Object[] w : WORKS) {
            if (!w[0].equals(id)) continue;
            JSONArray cats = new JSONArray(), audios = new JSONArray();
            for (int c : (int[]) w[4]) for (Object[] x : CATS) if ((Integer) x[0] == c) cats.put(cat(x));
            String[] titles = (String[]) w[5];
            for (int i = 0; i < titles.length; i++) audios.put(audio(id, i, titles[i]));
            return o("id", id, "name", w[1], "intro", w[1] + "（简介）", "description", "《" + w[1] + "》适合" + w[2] + "-" + w[3] + "岁",
                    "status", 1, "age_from", w[2], "age_to", w[3], "icon", s.mediaUrl("work_" + id + ".png"),
                    "comment", "", "terms", "", "cats", cats, "audios", audios);
        }
        return null;
    }

    /** A GF album (GFMingXing shape) by work_id. */
    JSONObject gfAlbum(String id) {
        for (Object[] g : GF) {
            if (!g[0].equals(id)) continue;
            JSONArray audios = new JSONArray();
            String[] titles = (String[]) g[2];
            for (int i = 0; i < titles.length; i++) {
                audios.put(o("audio_id", id + "_" + (i + 1), "duration", mmss(90 + 20 * i),
                        "play_url", s.mediaUrl("gf_" + id + "_" + (i + 1) + ".wav", 90 + 20 * i), "author", "小歌豚", "title", titles[i]));
            }
            return o("iskoudai", 2, "is_koudai", 2, "updated_at", dataTime, "picture_url", s.mediaUrl(id + ".png"),
                    "title", g[1], "work_id", id, "description", g[1] + "，共" + titles.length + "首", "comment", "官方精选",
                    "audioinfo", audios);
        }
        return null;
    }

    /** A featured album (KouDaiJXInfo shape) over the given works. */
    private JSONObject jx(String title, String... workIds) {
        JSONArray detail = new JSONArray();
        for (String id : workIds) detail.put(o("jx_detail_id", id, "jx_detail_title", work(id).optString("name")));
        return o("is_koudai", 1, "iskoudai", 1, "jx_updated_at", dataTime, "jx_big_picture_url", s.mediaUrl("jx_" + title.hashCode() + ".png"),
                "jx_small_picture_url", s.mediaUrl("jxs_" + title.hashCode() + ".png"), "jx_title", title,
                "jx_all_title", title + "合集", "jx_author", "口袋故事", "jx_description", title + "精选",
                "jx_intro", title, "jx_detail", detail);
    }

    private JSONObject teachData() {
        JSONObject song = o("title", "儿歌", "picture_url", s.mediaUrl("top_101.png"), "updated_at", dataTime,
                "click_paichu_id", "101", "paichu_koudai_id", "", "click_jx", a(jx("热门儿歌", "3001", "3002")));
        JSONObject story = o("title", "故事", "picture_url", s.mediaUrl("top_102.png"), "updated_at", dataTime,
                "click_paichu_id", "102", "paichu_koudai_id", "3004", "click_jx", a(jx("童话", "3003")));
        JSONObject guoxue = o("title", "国学", "picture_url", s.mediaUrl("top_103.png"), "updated_at", dataTime,
                "click_paichu_id", "103", "paichu_koudai_id", "", "click_jx", a(jx("国学启蒙", "3005")));
        JSONObject other = o("title", "睡前故事", "more_click_paichu_id", "102,1021", "paichu_koudai_id", "",
                "more_jx", a(jx("寓言故事", "3004"), jx("睡前童话", "3003", "3004")), "main_jx", a(jx("三只小猪", "3003"), jx("经典童话", "3003", "3004"), jx("热门儿歌", "3001", "3002"), jx("国学启蒙", "3005")));
        return o("top", a(song, story, guoxue), "other", a(other), "cbsgf", a(gfAlbum("gf01"), gfAlbum("gf02")));
    }

    private JSONObject oldTeachData() {
        JSONArray top = new JSONArray(), other = new JSONArray(), mx = new JSONArray();
        for (Object[] c : CATS) {
            if ((Integer) c[2] == 0) top.put(o("cate_id", "" + c[0], "title", c[1], "picture_url", s.mediaUrl("top_" + c[0] + ".png"), "updated_at", dataTime));
        }
        JSONArray detail = new JSONArray();
        for (String id : new String[]{"3003", "3004"}) {
            JSONObject w = work(id);
            detail.put(o("work_id", id, "title", w.optString("name"), "description", w.optString("description"),
                    "updated_at", dataTime, "intro", w.optString("intro"), "picture_url", w.optString("icon")));
        }
        other.put(o("cate_id", "102,1021", "cate_name", "睡前故事", "detail", detail));
        for (Object[] g : GF) {
            JSONObject album = gfAlbum((String) g[0]);
            JSONArray works = new JSONArray();
            JSONArray audios = album.optJSONArray("audioinfo");
            for (int i = 0; i < audios.length(); i++) {
                JSONObject x = audios.optJSONObject(i);
                works.put(o("author", x.optString("author"), "title", x.optString("title"), "audio_id", x.optString("audio_id"),
                        "duration", x.optString("duration"), "play_url", x.optString("play_url")));
            }
            mx.put(o("work_id", g[0], "title", g[1], "updated_at", dataTime, "iskoudai", 2,
                    "picture_url", album.optString("picture_url"), "cbsgf", works));
        }
        mx.put(o("work_id", "3001,3002", "title", "经典儿歌", "updated_at", dataTime, "iskoudai", 1,
                "picture_url", s.mediaUrl("mx_song.png"), "cbsgf", new JSONArray()));
        return o("top", top, "other", other, "mingxing", o("cate_name", "名家名作", "detail", mx));
    }

    private JSONArray secondCateInfo() {
        JSONArray out = new JSONArray();
        out.put(o("title", "儿歌", "picture_url", s.mediaUrl("c1.png"), "picture_unclick_url", s.mediaUrl("c1u.png"),
                "info", a(o("tag", "精选", "type", "jx", "tag_detail", a(jx("热门儿歌", "3001", "3002"), jx("小星星", "3001"))),
                        o("tag", "搜索", "type", "search", "search_title", a("小星星", "老虎")))));
        out.put(o("title", "故事", "picture_url", s.mediaUrl("c2.png"), "picture_unclick_url", s.mediaUrl("c2u.png"),
                "info", a(o("tag", "官方", "type", "jx", "tag_detail", a(gfAlbum("gf01"), gfAlbum("gf02"))),
                        o("tag", "精选", "type", "jx", "tag_detail", a(jx("童话", "3003"), jx("寓言故事", "3004"))),
                        o("tag", "搜索", "type", "search", "search_title", a("小猪", "龟兔")))));
        return out;
    }

    // ------------------------------------------------------------------ app paths

    MockResponse handle(Req r, Account a) throws JSONException {
        switch (r.path) {
            case "user-cz/get-music-and-lrc-tag":
                return ok(tags(LRC_TAGS, "cate_id"));
            case "user-cz/get-music-and-lrc-info": {
                JSONArray out = new JSONArray();
                for (String[] l : LRC) {
                    if (!l[0].equals(r.param("cate_id"))) continue;
                    StringBuilder lrc = new StringBuilder("[ti:" + l[2] + "]");
                    for (int i = 3; i < l.length; i++) lrc.append("\r[00:").append(String.format("%02d", (i - 3) * 5 + 1)).append(".00]").append(l[i]);
                    out.put(o("id", l[1], "type", "1", "bitrate", "128", "filesize", "16044", "title", l[2], "lyricist", "佚名",
                            "composer", "佚名", "original_author", "佚名", "author", "小歌豚", "duration", "00:" + String.format("%02d", (l.length - 3) * 5 + 5),
                            "picture_url", s.mediaUrl("lrc_" + l[1] + ".png"), "music_url", s.mediaUrl("lrc_" + l[1] + ".wav", (l.length - 3) * 5 + 5),
                            "lrc_url", s.serverUrl() + "media/lrc_" + l[1] + ".lrc", "lrc_content", lrc.toString(), "updated_at", date(dataTime)));
                }
                return ok(page(out, r.intParam("page", 1), 10));
            }
            case "user-cz/get-background-music-tag":
                return ok(tags(BGM_TAGS, "cate_id"));
            case "user-cz/get-background-music-info":
                return ok(page(bgm(BGM, r.param("cate_id"), "music_url"), r.intParam("page", 1), 20));
            case "user-cz-story/get-background-story-tag":
                return ok(tags(STORY_BGM_TAGS, "back_cate_id"));
            case "user-cz-story/get-background-story-info":
                return ok(page(bgm(STORY_BGM, r.param("back_cate_id", r.param("cate_id")), "story_url"), r.intParam("page", 1), 20));
            case "user-cz/upload-user-anfu-music": {
                Req.FilePart f = r.file("userFile");
                if (f == null || f.data.length == 0) return fail("没有音频文件");
                UserMusic m = new UserMusic();
                m.id = s.nextId++;
                m.title = r.param("title", "我的安抚音乐");
                m.url = s.keepFile(f);
                m.pictureUrl = s.keepDataUri(r.param("header_pic"));
                m.duration = mmss(PlayChatApi.seconds(f));
                m.updatedAt = date(now());
                musicOf(a.uid).add(0, m);
                return ok(o("user_music_id", m.id, "url", m.url));
            }
            case "user-cz/play-user-tmp-anfu-music":
            case "user-cz-story/play-user-tmp-story": {
                Req.FilePart f = r.file("userFile");
                Model.Device d = s.deviceApi.mine(a, r.param("device_pid"));
                if (d == null) return fail("设备未绑定");
                if (!"1".equals(d.isonline)) return fail("设备不在线");
                if (f == null || f.data.length == 0) return fail("没有音频文件");
                d.previewUrl = s.keepFile(f);
                return ok(o("url", d.previewUrl));
            }
            case "user-cz/get-user-anfu-music-list": {
                JSONArray out = new JSONArray();
                for (Object[] m : SYS_MUSIC) {
                    out.put(o("ff_id", "s" + m[0], "title", m[2], "url", s.mediaUrl("anfu_" + m[0] + ".wav", (Integer) m[3]),
                            "duration", mmss((Integer) m[3]), "updated_at", date(dataTime),
                            "picture_url", s.mediaUrl("anfu_" + m[0] + ".png"), "music_type", 1, "sys_music_id", m[0], "user_music_id", 0));
                }
                for (UserMusic m : musicOf(a.uid)) {
                    out.put(o("ff_id", "u" + m.id, "title", m.title, "url", m.url, "duration", m.duration, "updated_at", m.updatedAt,
                            "picture_url", m.pictureUrl, "music_type", 2, "sys_music_id", 0, "user_music_id", m.id));
                }
                return ok(page(out, r.intParam("page", 1), 20));
            }
            case "user-cz/del-user-anfu-music": {
                List<String> ids = java.util.Arrays.asList(r.param("user_music_id", "").split(","));
                int before = musicOf(a.uid).size();
                musicOf(a.uid).removeIf(m -> ids.contains("" + m.id));
                return before == musicOf(a.uid).size() ? fail("音乐不存在") : ok(null);
            }
            case "user-cz-story/upload-user-story": {
                Req.FilePart f = r.file("userFile");
                if (f == null || f.data.length == 0) return fail("没有音频文件");
                UserStory st = new UserStory();
                st.id = s.nextId++;
                st.title = r.param("story_title", "我的故事");
                st.url = s.keepFile(f);
                st.headerUrl = s.keepDataUri(r.param("story_header"));
                st.duration = "" + PlayChatApi.seconds(f) * 1000;
                st.updatedAt = date(now());
                storiesOf(a.uid).add(0, st);
                return ok(o("user_story_id", st.id, "url", st.url));
            }
            case "user-cz-story/get-my-story": {
                JSONArray out = new JSONArray();
                Account me = a;
                for (UserStory st : storiesOf(a.uid)) {
                    out.put(o("header_url", st.headerUrl, "person_signature", "", "story_type", 0, "author", me.nickname,
                            "title", st.title, "updated_at", st.updatedAt, "url", st.url, "duration", st.duration,
                            "sys_story_id", 0, "user_cate_id", 0, "user_story_id", st.id, "issingle", 1, "lrc_url", ""));
                }
                for (Object[] st : SYS_STORY) {
                    out.put(o("header_url", s.mediaUrl("story_" + st[0] + ".png"), "person_signature", "", "story_type", 1,
                            "author", st[2], "title", st[1], "updated_at", date(dataTime), "url", s.mediaUrl("story_" + st[0] + ".wav", (Integer) st[3]),
                            "duration", "" + (Integer) st[3] * 1000, "sys_story_id", st[0], "user_cate_id", 0, "user_story_id", 0,
                            "issingle", 1, "lrc_url", ""));
                }
                return ok(out);
            }
            case "user-cz-story/del-user-story": {
                JSONArray del = new JSONArray(r.param("delinfo", "[]"));
                int before = storiesOf(a.uid).size();
                for (int i = 0; i < del.length(); i++) {
                    JSONObject x = del.getJSONObject(i);
                    final int id = x.optInt("issingle") == 1 ? x.optInt("user_story_id") : x.optInt("user_cate_id");
                    storiesOf(a.uid).removeIf(st -> st.id == id);
                }
                return before == storiesOf(a.uid).size() ? fail("故事不存在") : ok(null);
            }
            case "user-koudai/get-cate-info":
                return ok(oldTeachData());
            case "user-koudai/get-cate-info-new":
                return ok(teachData());
            case "user-koudai/get-second-cate-info":
            case "user-koudai/get-second-cate-info-new":
                return ok(secondCateInfo());
            case "user-koudai/get-hot-words":
                return ok(a("小星星", "三只小猪", "龟兔赛跑", "三字经"));
            case "user-koudai/get-koudai-signature": {
                String ts = "" + now();
                return ok(o("koudai_app_id", KOUDAI_APP_ID, "koudai_sign_type", "sha1", "timestamp", ts,
                        "signature", sign(ts, r.param("device_id", ""))));
            }
        }
        return null;
    }

    private static JSONArray tags(String[][] tags, String idKey) {
        JSONArray out = new JSONArray();
        for (String[] t : tags) out.put(o("title", t[1], idKey, t[0]));
        return out;
    }

    private JSONArray bgm(String[][] rows, String cate, String urlKey) {
        JSONArray out = new JSONArray();
        for (String[] b : rows) {
            if (!b[0].equals(cate)) continue;
            out.put(o("id", b[1], "type", "1", "bitrate", "128", "filesize", "16044", "title", b[2], "author", "小歌豚",
                    "duration", "00:30", urlKey, s.mediaUrl("bgm_" + b[1] + ".wav", 30), "picture_url", s.mediaUrl("bgm_" + b[1] + ".png"),
                    "updated_at", date(dataTime)));
        }
        return out;
    }

    private static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.length(), page * size); i++) out.put(all.opt(i));
        return out;
    }

    private static String sign(String timestamp, String deviceId) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest((KOUDAI_APP_ID + deviceId + timestamp + KOUDAI_SECRET)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : h) out.append(String.format("%02x", b));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ KouDai open API

    MockResponse koudai(Req r, String path) throws JSONException {
        if (!KOUDAI_APP_ID.equals(r.param("app_id"))
                || !sign(r.param("timestamp", ""), r.param("device_id", "")).equals(r.param("signature"))) {
            return json(o("retcode", 10001, "message", "signature error"));
        }
        Set<Integer> catIds = new HashSet<>();
        JSONArray ids = new JSONArray(r.param("cat_ids", "[]"));
        for (int i = 0; i < ids.length(); i++) {
            for (String id : ids.getString(i).split(",")) if (id.trim().matches("\\d+")) catIds.add(Integer.parseInt(id.trim()));
        }
        switch (path) {
            case "cat/list": {
                JSONArray cats = new JSONArray();
                for (Object[] c : CATS) if (catIds.contains((Integer) c[2])) cats.put(cat(c));
                return json(o("retcode", 0, "data", o("cats", cats)));
            }
            case "work/info": {
                JSONArray works = new JSONArray(), wanted = new JSONArray(r.param("work_ids", "[]"));
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject w = work(wanted.getString(i));
                    if (w != null) works.put(w);
                }
                return json(o("retcode", 0, "data", o("total", works.length(), "works", works)));
            }
            case "work/list":
            case "work/query": {
                String content = r.param("content", "");
                int ageTo = r.intParam("age_to", -1);
                List<JSONObject> found = new ArrayList<>();
                for (Object[] w : WORKS) {
                    boolean in = catIds.isEmpty();
                    for (int c : (int[]) w[4]) in |= catIds.contains(c);
                    if (!in || (ageTo >= 0 && (Integer) w[3] > ageTo)) continue;
                    JSONObject work = work((String) w[0]);
                    if (!content.isEmpty() && !(work.optString("name") + work.optString("intro")).contains(content)) continue;
                    if (!"1".equals(r.param("with_audios"))) work.put("audios", new JSONArray());
                    found.add(work);
                }
                int offset = Math.max(0, r.intParam("offset", 0)), limit = r.intParam("limit", 20);
                return json(o("retcode", 0, "data", o("total", found.size(),
                        "works", a(found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit))))));
            }
        }
        return json(o("retcode", 404, "message", "unknown api"));
    }

    // ------------------------------------------------------------------ Baidu speech-to-text

    MockResponse baidu(Req r) {
        if (r.path.equals("oauth/2.0/token")) {
            if (!"client_credentials".equals(r.param("grant_type"))) {
                return json(o("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
            }
            String token = "24." + Long.toHexString(s.random.nextLong()) + "." + 2592000 + "." + now();
            baiduTokens.add(token);
            return json(o("access_token", token, "expires_in", 2592000L, "scope", "audio_voice_assistant_get"));
        }
        JSONObject in;
        try {
            in = new JSONObject(r.bodyText());
        } catch (JSONException e) {
            return json(o("err_no", 3300, "err_msg", "speech param error"));
        }
        if (!baiduTokens.contains(in.optString("token"))) return json(o("err_no", 3302, "err_msg", "authentication failed"));
        byte[] speech;
        try {
            speech = Base64.getDecoder().decode(in.optString("speech"));
        } catch (IllegalArgumentException e) {
            return json(o("err_no", 3300, "err_msg", "speech param error"));
        }
        if (speech.length == 0 || speech.length != in.optInt("len", -1)) return json(o("err_no", 3300, "err_msg", "speech param error"));
        int rate = in.optInt("rate", 16000);
        int bytes = "wav".equals(in.optString("format")) ? Math.max(0, speech.length - 44) : speech.length;
        int seconds = Math.max(1, Math.round(bytes / (rate * 2f)));
        return json(o("corpus_no", "" + System.currentTimeMillis(), "err_msg", "success.", "err_no", 0,
                "result", a("语音" + seconds + "秒（替身服务无法识别内容）"), "sn", Long.toHexString(s.random.nextLong())));
    }
}
