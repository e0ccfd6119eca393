package com.calrevan.umeng;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Umeng push registration. The callback gets the device token the push service addresses this
 * install by, or the failure code and description.
 */
public final class UmengPush {

    private UmengPush() {
    }

    public interface UmengPushRegisterCallback {
        void onSuccess(String deviceToken);

        void onFailure(String s, String s1);
    }

    static void register(Context context, final UmengPushRegisterCallback callback) {
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                if (callback != null) {
                    callback.onSuccess(deviceToken);
                }
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                if (callback != null) {
                    callback.onFailure(errCode, errDesc);
                }
            }
        });
    }
}
