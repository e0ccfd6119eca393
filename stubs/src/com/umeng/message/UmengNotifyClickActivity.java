// Stand-in for Umeng push (com.umeng.message), which no registry here serves: the activity a tapped push
// notification opens; the Intent that opened it goes to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onMessage(intent);
    }

    /**
     * The tapped message; its JSON is in the extra "body".
     */
    public void onMessage(Intent intent) {
    }
}
