// Stand-in for ViseLog's LogcatTree (com.vise.xiaoyaoyou:viselog): writes to android.util.Log.
package com.vise.log.inner;

import android.util.Log;

public class LogcatTree implements Tree {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
