// Stand-in for OKBLE (com.a1anwang:okble), which no registry here serves: the library's log helper, writing through android.util.Log.
package com.a1anwang.okble.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "OKBLE";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
