/*
 * Builds the list of recorded story drafts on a new background thread. It reads draft records from
 * AudioDraftInfoDB and keeps those whose audio path points to an existing, non-empty ".wav" file.
 * For each kept file it fills a StoryDraftInfo from the file's path, name and last-modified time,
 * then sorts the list and passes it to the callback. The callback runs on that worker thread and
 * is read only after the work finishes.
 */
package com.calrevan.app.utils.datahelper;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.bean.AudioDraftInfo;
import com.calrevan.app.bean.StoryDraftInfo;
import com.calrevan.app.database.AudioDraftInfoDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoryDraftListGetHelper {
    private Context context;
    private StoryDraftListCallBack callBack;

    public StoryDraftListGetHelper(Context context) {
        this.context = context;
    }

    public void get() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The work waits 400 ms before querying; if the thread is interrupted, the
                    // stack trace is printed and the work carries on.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                AudioDraftInfoDB audioDraftInfoDB = new AudioDraftInfoDB();
                List<AudioDraftInfo> infoList = audioDraftInfoDB.queryStoryDraftInfo();

                List<StoryDraftInfo> list = new ArrayList<>();
                for (AudioDraftInfo info : infoList) {
                    if (info.audioFilePath != null) {
                        File file = new File(info.audioFilePath);
                        // Missing files, files of other types and zero-length files are skipped,
                        // so the result can be shorter than the query list.
                        if (file.exists() && file.getName().endsWith(".wav") && file.length() > 0) {
                            long lastModifyTime = file.lastModified();
                            // The time is kept both as a "yyyy-MM-dd HH:mm:ss" string and as raw
                            // milliseconds.
                            String dataStr = TimeUtils.millis2String(lastModifyTime, "yyyy-MM-dd HH:mm:ss");
                            StoryDraftInfo draftInfo = new StoryDraftInfo();
                            draftInfo.filePath = file.getAbsolutePath();
                            draftInfo.create_time = dataStr;
                            draftInfo.create_time_million = lastModifyTime;
                            draftInfo.title = file.getName();
                            list.add(draftInfo);
                            ViseLog.e(draftInfo);
                        }
                    }
                }

                //step:排序
                Collections.sort(list);

                // With no callback set, the result is discarded; otherwise onGet runs before
                // onComplete.
                if (callBack != null) {
                    callBack.onGet(list);
                    callBack.onComplete();
                }
            }
        }).start();
    }

    public StoryDraftListGetHelper setDraftListCallBack(StoryDraftListCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public interface StoryDraftListCallBack {
        void onGet(List<StoryDraftInfo> list);

        void onComplete();
    }
}
