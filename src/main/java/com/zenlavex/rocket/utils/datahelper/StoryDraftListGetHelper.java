package com.zenlavex.rocket.utils.datahelper;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.StoryDraftInfo;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists recorded .wav files in the story record directory as draft entries.
 */
public class StoryDraftListGetHelper {

    private Context context;
    private StoryDraftListCallBack callBack;

    public StoryDraftListGetHelper(Context context) {
        this.context = context;
    }

    public void get() {
        // Runs on a new thread, so onGet and onComplete are called off the main thread. Callers
        // must switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String recordFileDir = MConfig.getStoryRecordWavDir(context);
                File file = FileUtils.getFileByPath(recordFileDir);
                // If the directory is missing, or listFiles returns null, neither callback is
                // called.
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        List<StoryDraftInfo> draftInfoList = new ArrayList<>();
                        for (File itemFile : files) {
                            // Only plain files ending in ".wav" are kept, in listFiles order,
                            // which is unspecified. An empty directory gives an empty list.
                            if (itemFile.isFile() && itemFile.getName().endsWith(".wav")) {
                                long time = itemFile.lastModified();
                                // For example, 2 s after the epoch in local time zone UTC gives
                                // "1970-01-01 00:00:02".
                                String timeStr = TimeUtils.millis2String(time, "yyyy-MM-dd HH:mm:ss");
                                StoryDraftInfo draftInfo = new StoryDraftInfo();
                                draftInfo.filePath = itemFile.getAbsolutePath();
                                draftInfo.create_time = timeStr;
                                draftInfo.create_time_million = time;
                                // Title is the full file name, extension included.
                                draftInfo.title = itemFile.getName();
                                draftInfoList.add(draftInfo);
                                ViseLog.e(draftInfo);
                            }
                        }
                        if (callBack != null) {
                            callBack.onGet(draftInfoList);
                            callBack.onComplete();
                        }
                    }
                }
            }
        }).start();

    }


    public StoryDraftListGetHelper setDraftListCallBack(StoryDraftListCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public interface StoryDraftListCallBack {
        void onGet(List<StoryDraftInfo> draftInfoList);

        void onComplete();
    }
}
