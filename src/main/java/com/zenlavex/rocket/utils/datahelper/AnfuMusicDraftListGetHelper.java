/*
 * Scans the recording directory from MConfig.getRecordWavDir on a new background thread and turns
 * each regular file whose name ends in ".wav" into an AnfuMusicDraftInfo, using the file's
 * last-modified time as its creation time. The callback is read only when the scan finishes, so it
 * can be set through the chained setter just before or after get(). onGet and then onComplete both
 * run on that worker thread, not the caller's. When the directory is missing, is not a directory,
 * or cannot be listed, neither callback fires.
 */
package com.zenlavex.rocket.utils.datahelper;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.AnfuMusicDraftInfo;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnfuMusicDraftListGetHelper {
    /**
     * Kept only so the worker thread can resolve the recording directory path.
     */
    private Context context;

    public AnfuMusicDraftListGetHelper(Context context){
        this.context=context;
    }

    public interface AnfuMusicDraftListCallBack {
        void onGet(List<AnfuMusicDraftInfo> anfuMusicDraftInfoList);

        void onComplete();
    }

    private AnfuMusicDraftListCallBack anfuMusicDraftListCallBack;

    /**
     * Each call starts its own thread, so overlapping calls deliver separate lists in whatever
     * order their scans finish.
     */
    public void get() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String recordFileDir = MConfig.getRecordWavDir(context);
                File file = FileUtils.getFileByPath(recordFileDir);
                if (file.exists() && file.isDirectory()) {
                    // listFiles returns null on an I/O error, which ends the scan silently;
                    // entries keep the order the file system returns, with no sorting here.
                    File[] files = file.listFiles();
                    if (files != null) {
                        final List<AnfuMusicDraftInfo> anfuMusicDraftInfoList = new ArrayList<>();
                        for (File file1 : files) {
                            if (file1.isFile() && file1.getName().endsWith(".wav")) {
                                long time = file1.lastModified();
                                String timeStr = TimeUtils.millis2String(time, "yyyy-MM-dd HH:mm:ss");

                                AnfuMusicDraftInfo anfuMusicDraftInfo = new AnfuMusicDraftInfo();
                                anfuMusicDraftInfo.filePath = file1.getAbsolutePath();
                                anfuMusicDraftInfo.create_time = timeStr;
                                // The raw millis are kept beside the formatted string, so numeric
                                // ordering does not depend on parsing the text.
                                anfuMusicDraftInfo.create_time_million = time;
                                // The title is the full file name, ".wav" suffix included.
                                anfuMusicDraftInfo.title = file1.getName();
                                anfuMusicDraftInfoList.add(anfuMusicDraftInfo);

                                ViseLog.e(anfuMusicDraftInfo);
                            }
                        }

                        // An empty directory still produces onGet with an empty list, followed by
                        // onComplete.
                        if (anfuMusicDraftListCallBack != null) {
                            anfuMusicDraftListCallBack.onGet(anfuMusicDraftInfoList);
                            anfuMusicDraftListCallBack.onComplete();
                        }
                    }
                }
            }
        }).start();
    }

    public AnfuMusicDraftListGetHelper setAnfuMusicDraftListCallBack(AnfuMusicDraftListCallBack anfuMusicDraftListCallBack) {
        this.anfuMusicDraftListCallBack = anfuMusicDraftListCallBack;
        return this;
    }
}
