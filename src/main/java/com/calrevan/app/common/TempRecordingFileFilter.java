/*
 * Accepts a file whose name ends with ".temp" or whose length is zero, so listFiles returns only
 * those.
 */
package com.calrevan.app.common;

import java.io.File;
import java.io.FileFilter;

/**
 * 录音文件过滤器
 */

public class TempRecordingFileFilter implements FileFilter {

    @Override
    public boolean accept(File f) {
        if (f.getName().endsWith(".temp")) return true;
        if (f != null && f.length() == 0) return true;
        return false;
    }
}
