/*
 * Posts the device_pid to "user-dev/get-anfu-music-list" through MyHttpUtil and parses the reply
 * by hand with org.json. Each key of the "data" object becomes one MusicCollectionInfo, holding
 * the MusicInfo entries of its "info" array. One MusicListCallBack, set through the chained
 * setter, receives results, failures and completion, and it is read at the moment each response
 * event arrives. No-network and transport failures both map to FailedCode_Network, and
 * FailedCode_NotExist is declared but never passed in this class. Completion is forwarded from
 * MyHttpUtil's onComplete separately from onGet or failed.
 */
package com.zenlavex.rocket.utils.datahelper;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.MusicCollectionInfo;
import com.zenlavex.rocket.bean.MusicInfo;
import com.zenlavex.rocket.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnfuMusicListGetHelper {

    /**
     * Sent as the only request parameter.
     */
    private String device_pid;

    public AnfuMusicListGetHelper(String device_pid) {
        this.device_pid = device_pid;
    }

    private MusicListCallBack musicListCallBack;
    /**
     * Values passed to MusicListCallBack.failed; only FailedCode_Network is used here.
     */
    public static final int FailedCode_Network = 1;
    public static final int FailedCode_NotExist = 2;

    public interface MusicListCallBack {
        void onGet(List<MusicCollectionInfo> musicCollectionInfoList);

        void failed(int failedCode);

        void onComplete();
    }


    /**
     * Asynchronous: it returns at once, and results arrive through the callback.
     */
    public void get() {
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", device_pid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/get-anfu-music-list", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {

                // A JSONException anywhere in parsing is caught below, and the callback then gets
                // neither onGet nor failed.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(data);
                    // getJSONObject throws when "data" is absent or is not an object, which lands
                    // in that catch.
                    JSONObject rootObj = obj.getJSONObject("data");

                    List<MusicCollectionInfo> musicCollectionInfoList = new ArrayList<>();

                    // The key is used only to look up its object and is not stored in the
                    // collection.
                    for (Iterator iterator = rootObj.keys(); iterator.hasNext(); ) {
                        // 获得key
                        String tag = (String) iterator.next();

                        JSONObject jo = rootObj.optJSONObject(tag);
                        // Each value under a key is expected to be an object that carries "title"
                        // and "info".
                        String title = jo.optString("title");
                        MusicCollectionInfo musicCollectionInfo = new MusicCollectionInfo();
                        musicCollectionInfo.title = title;
                        JSONArray array = jo.optJSONArray("info");

                        List<MusicInfo> musicInfoList = new ArrayList<>();
                        // A missing or empty "info" array still yields a collection whose
                        // musicInfos is an empty list.
                        if (array != null && array.length() > 0) {
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject objBrowse = array.optJSONObject(i);
                                // optString returns "" for absent fields, so every string copied
                                // into MusicInfo is non-null.
                                String musictitle = objBrowse.optString("title");
                                String anfu_music_id = objBrowse.optString("anfu_music_id");
                                String duration = objBrowse.optString("duration");
                                String url = objBrowse.optString("url");
                                String picture_url = objBrowse.optString("picture_url");
                                String updated_at = objBrowse.optString("updated_at");


                                MusicInfo musicInfo = new MusicInfo();
                                musicInfo.anfu_music_id = anfu_music_id;
                                musicInfo.title = musictitle;
                                // Copying the collection title into each track lets a single track
                                // carry its grouping.
                                musicInfo.parentTitle = musicCollectionInfo.title;
                                musicInfo.duration = duration;
                                musicInfo.url = url;
                                musicInfo.picture_url = picture_url;
                                musicInfo.updated_at = updated_at;
                                musicInfoList.add(musicInfo);
                            }
                        }
                        musicCollectionInfo.musicInfos = musicInfoList;

                        musicCollectionInfoList.add(musicCollectionInfo);
                    }

                    if (musicListCallBack != null) {
                        musicListCallBack.onGet(musicCollectionInfoList);
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void noNetwork() {
                if (musicListCallBack != null) {
                    musicListCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // Transport exceptions use the same code as no network, so a caller cannot tell
                // the two apart by code.
                if (musicListCallBack != null) {
                    musicListCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onComplete() {
                if (musicListCallBack != null) {
                    musicListCallBack.onComplete();
                }
            }
        });
    }


    /**
     * Returns this, so construction, the setter and get() can be chained.
     */
    public AnfuMusicListGetHelper setMusicListCallBack(MusicListCallBack musicListCallBack) {
        this.musicListCallBack = musicListCallBack;
        return this;
    }
}
