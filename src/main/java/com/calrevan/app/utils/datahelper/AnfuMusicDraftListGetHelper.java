/*
 * Collects playable draft recordings on a new background thread. After a 400 ms pause it reads
 * draft records from AudioDraftInfoDB and keeps only those whose path names an existing, non-empty
 * ".wav" file. Each kept file becomes an AnfuMusicDraftInfo carrying the absolute path, the file
 * name as title, and the last-modified time as both milliseconds and a "yyyy-MM-dd HH:mm:ss"
 * string. The list is sorted by AnfuMusicDraftInfo's own ordering and passed to onGet, then
 * onComplete, both on that worker thread. Set the callback before calling get(), since the field
 * is read only when the scan ends.
 */
package com.calrevan.app.utils.datahelper;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.bean.AnfuMusicDraftInfo;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.database.AudioDraftInfoDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnfuMusicDraftListGetHelper {
    private Context context;
    private AnfuMusicDraftListCallBack anfuMusicDraftListCallBack;
    public AnfuMusicDraftListGetHelper(Context context){
        this.context = context;
    }
    public void get(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pause comes before the database query; an interrupt only prints the
                    // trace, and the scan still goes on.
                    Thread.sleep(400L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AudioDraftInfoDB audioDraftInfoDB = new AudioDraftInfoDB();
                List<AudioDraftInfo> audioDraftInfoList = audioDraftInfoDB.queryAnfuDraftInfo();
                List<AnfuMusicDraftInfo> draftInfoList = new ArrayList<>();
                for (AudioDraftInfo info:audioDraftInfoList){
                    // Records with no path are skipped rather than failing the whole scan.
                    if(info.audioFilePath != null){
                        File f = new File(info.audioFilePath);
                        // The suffix check is case-sensitive, so "take1.WAV" is dropped, and so is
                        // a zero-byte "take2.wav".
                        if(f.exists() && f.getName().endsWith(".wav") && f.length()>0){
                            long tm = f.lastModified();
                            String str = TimeUtils.millis2String(tm, "yyyy-MM-dd HH:mm:ss");
                            AnfuMusicDraftInfo draftInfo = new AnfuMusicDraftInfo();
                            draftInfo.filePath = f.getAbsolutePath();
                            draftInfo.create_time = str;
                            draftInfo.create_time_million = tm;
                            draftInfo.title = f.getName();
                            draftInfoList.add(draftInfo);
                            ViseLog.e(draftInfo);
                        }
                    }
                }
                // Requires AnfuMusicDraftInfo to be Comparable; the resulting order is whatever
                // its compareTo defines.
                Collections.sort(draftInfoList);
                if(anfuMusicDraftListCallBack != null){
                    // An empty list is still delivered when no file passes the checks; callers
                    // that update views must switch threads themselves.
                    anfuMusicDraftListCallBack.onGet(draftInfoList);
                    anfuMusicDraftListCallBack.onComplete();
                }
            }
        }).start();

    }
    public interface AnfuMusicDraftListCallBack {
        void onGet(List<AnfuMusicDraftInfo> list);
        void onComplete();
    }

    public AnfuMusicDraftListGetHelper setAnfuMusicDraftListCallBack(AnfuMusicDraftListCallBack anfuMusicDraftListCallBack) {
        this.anfuMusicDraftListCallBack = anfuMusicDraftListCallBack;
        return this;
    }
}
