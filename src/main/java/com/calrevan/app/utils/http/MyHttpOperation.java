/*
 * Wraps an OkHttp Call so callers can cancel it and check its state; the public call field must be
 * set before any method is used.
 */
package com.calrevan.app.utils.http;

import okhttp3.Call;

public class MyHttpOperation {

    public Call call;

    public void cancel() {
        call.cancel();
    }

    public boolean iscanceled() {
        return call.isCanceled();
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

}
