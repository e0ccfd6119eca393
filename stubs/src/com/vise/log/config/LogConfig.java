// Stand-in for ViseLog's LogConfig (com.vise.xiaoyaoyou:viselog): the settings ViseLog reads.
package com.vise.log.config;

import android.util.Log;

import com.vise.log.inner.Tree;

public class LogConfig {
    public boolean allowLog = true;
    public boolean showBorders;
    public String tagPrefix = "ViseLog";
    public int level = Log.VERBOSE;
    public Tree tree;

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
        return this;
    }

    public LogConfig configTagPrefix(String tagPrefix) {
        this.tagPrefix = tagPrefix;
        return this;
    }

    public LogConfig configLevel(int level) {
        this.level = level;
        return this;
    }
}
