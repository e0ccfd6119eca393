// Stand-in for Umeng push (com.umeng.message), which no registry here serves: the service that receives push
// messages; every Intent it is started with goes to onMessage on its worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    /**
     * One push message; its JSON is in the extra "body".
     */
    public abstract void onMessage(Context context, Intent intent);
}
