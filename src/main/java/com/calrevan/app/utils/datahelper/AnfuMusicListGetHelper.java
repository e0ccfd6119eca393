/*
 * Posts device_pid to the get-anfu-music-list endpoint and turns the reply's "data" object into
 * MusicCollectionInfo groups, one per key, each holding the MusicInfo entries from its "info"
 * array. Results go to onGet. A missing or non-object "data" reports FailedCode_NotExist, while
 * request errors, no network and malformed JSON all report FailedCode_Network. The HTTP layer's
 * completion is passed through as onComplete. The callback field is read when each response
 * arrives, so set it before get().
 */
package com.calrevan.app.utils.datahelper;

import com.calrevan.app.MConfig;
import com.calrevan.app.bean.MusicCollectionInfo;
import com.calrevan.app.bean.MusicInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取安抚音乐列表
 */
public class AnfuMusicListGetHelper {
    private String device_pid;
    private MusicListCallBack musicListCallBack;
    /**
     * Reported for request errors, no connection and unparsable JSON alike, so callers cannot tell
     * these cases apart by code.
     */
    public static final int FailedCode_Network = 1;
    /**
     * Reported when the reply parses but carries no "data" object.
     */
    public static final int FailedCode_NotExist = 2;
    public AnfuMusicListGetHelper(String device_pid){
        this.device_pid = device_pid;
    }
    public void get(){
        String url = MConfig.SERVER_URL+"user-dev/get-anfu-music-list";
        Map<String, String> postParams = new HashMap<>();
        postParams.put("device_pid",device_pid);
        MyHttpUtil.doPost(url,postParams,new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception err) {
                if(musicListCallBack != null){
                    musicListCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void noNetwork() {
                if(musicListCallBack != null){
                    musicListCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onResponse(String jsonStr) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // optJSONObject yields null both when "data" is absent and when it holds a
                    // non-object such as an array or JSON null.
                    JSONObject data_obj = json.optJSONObject("data");
                    if(data_obj == null){
                        if(musicListCallBack != null){
                            musicListCallBack.failed(FailedCode_NotExist);
                        }
                        return;
                    }
                    List<MusicCollectionInfo> collectionInfos = new ArrayList<>();
                    // Each key of "data" is one collection; the key itself is not kept, only the
                    // value's title and tracks, and collections are added in the order the keys
                    // iterate.
                    Iterator<String> data_it = data_obj.keys();
                    while (data_it.hasNext()) {
                        String key = data_it.next();
                        JSONObject info_obj = data_obj.optJSONObject(key);
                        String title = info_obj.optString("title");
                        MusicCollectionInfo collectionInfo = new MusicCollectionInfo();
                        collectionInfo.title = title;
                        JSONArray info_arr = info_obj.optJSONArray("info");
                        List<MusicInfo> musicInfos = new ArrayList<>();
                        // A missing or empty "info" array still yields a collection, just with an
                        // empty track list.
                        if(info_arr != null && info_arr.length()>0){
                            int len = info_arr.length();
                            for(int i=0;i<len;i++){
                                JSONObject music_info_obj = info_arr.optJSONObject(i);
                                // optString returns "" for absent keys, so missing fields become
                                // empty strings rather than null.
                                String music_title = music_info_obj.optString("title");
                                String anfu_music_id = music_info_obj.optString("anfu_music_id");
                                String duration = music_info_obj.optString("duration");
                                String music_url = music_info_obj.optString("url");
                                String picture_url = music_info_obj.optString("picture_url");
                                String updated_at = music_info_obj.optString("updated_at");
                                String ff_id = music_info_obj.optString("ff_id");

                                MusicInfo musicInfo = new MusicInfo();
                                musicInfo.anfu_music_id = anfu_music_id;
                                musicInfo.title = music_title;
                                // Each track carries its collection's title so it can be shown
                                // outside its group.
                                musicInfo.parentTitle = collectionInfo.title;
                                musicInfo.duration = duration;
                                musicInfo.url = music_url;
                                musicInfo.picture_url = picture_url;
                                musicInfo.updated_at = updated_at;
                                musicInfo.ff_id = ff_id;
                                musicInfos.add(musicInfo);
                            }
                        }
                        collectionInfo.musicInfos = musicInfos;
                        collectionInfos.add(collectionInfo);
                    }
                    if(musicListCallBack != null){
                        musicListCallBack.onGet(collectionInfos);
                    }
                } catch (JSONException e) {
                    if(musicListCallBack != null){
                        musicListCallBack.failed(FailedCode_Network);
                    }
                }

            }

            // Passes the HTTP layer's completion signal through unchanged, separately from onGet
            // and failed.
            @Override
            public void onComplete() {
                if(musicListCallBack != null){
                    musicListCallBack.onComplete();
                }
            }
        });

    }
    /**
     * failed receives either FailedCode_Network or FailedCode_NotExist from this class.
     */
    public interface MusicListCallBack{
        void onGet(List<MusicCollectionInfo> collectionInfos);
        void failed(int code);
        void onComplete();
    }

    /**
     * Returns this so construction, setup and get() can be chained.
     */
    public AnfuMusicListGetHelper setMusicListCallBack(MusicListCallBack musicListCallBack) {
        this.musicListCallBack = musicListCallBack;
        return this;
    }
}
