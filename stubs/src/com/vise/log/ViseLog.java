// Stand-in for ViseLog (com.vise.xiaoyaoyou:viselog), which no registry here serves: logs through android.util.Log.
package com.vise.log;

import android.util.Log;

import com.vise.log.config.LogConfig;
import com.vise.log.inner.Tree;

public final class ViseLog {
    private static final LogConfig CONFIG = new LogConfig();

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    public static void plant(Tree tree) {
        CONFIG.tree = tree;
    }

    public static void e(Object msg) {
        if (!CONFIG.allowLog || CONFIG.level > Log.ERROR) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (CONFIG.tree != null) {
            CONFIG.tree.log(Log.ERROR, CONFIG.tagPrefix, text);
        } else {
            Log.e(CONFIG.tagPrefix, text);
        }
    }
}
