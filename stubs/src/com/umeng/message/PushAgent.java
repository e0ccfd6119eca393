// Stand-in for Umeng push (com.umeng.message), which no registry here serves. There is no push server:
// registration hands out this install's device token, made once (a random UUID) and kept in
// SharedPreferences, and reports it on the main thread. Messages reach the app only when the service set
// through setPushIntentServiceClass is started with the message JSON in the extra "body".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static final String PREFS_NAME = "umeng_push";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * The service that receives push messages (as an Intent with the message JSON in "body").
     */
    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        this.pushIntentServiceClass = clazz;
    }

    /**
     * Registers this install for push; the callback gets the device token, or a failure when the
     * token cannot be stored.
     */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String token = preferences.getString(KEY_DEVICE_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    if (!preferences.edit().putString(KEY_DEVICE_TOKEN, token).commit()) {
                        callback.onFailure("-1", "device token could not be stored");
                        return;
                    }
                }
                callback.onSuccess(token);
            }
        });
    }
}
