package com.calrevan.umeng;

import android.app.Application;

/**
 * Entry point of the Umeng module, called once from Application.onCreate.
 */
public final class UmengClient {

    private UmengClient() {
    }

    /**
     * Registers for push; the result arrives later through the callback.
     */
    public static void init(Application application, UmengPush.UmengPushRegisterCallback callback) {
        UmengPush.register(application, callback);
    }
}
