/*
 * Shows short toasts via ToastUtils, cancelling any visible one first so messages replace each
 * other; init does nothing.
 */
package com.zenlavex.rocket.utils;

import android.app.Application;

import com.blankj.utilcode.util.ToastUtils;

public class MyToastUtils {
    public static void init(Application application) {

    }

    public static void show(CharSequence text) {
        ToastUtils.cancel();
        ToastUtils.showShort(text);
    }
}
