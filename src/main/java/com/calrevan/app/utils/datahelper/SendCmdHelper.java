/*
 * Posts a device command to the server's "user-dev/send-cmd-dev" endpoint and reports the outcome
 * to an optional SendCmdCallBack. The caller builds the helper with device id, type, content, an
 * optional url and optional extra parameters. It then attaches the callback with the chaining
 * setter and calls send. The callback field is read only when each HTTP event fires. A success
 * code triggers both onSuccess overloads. Any other code shows the server message as a toast on
 * the UI thread and reports failed(0), and no network reports failed(FailedCode_Network).
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class SendCmdHelper {
    /**
     * Passed to failed only when there is no network; server errors and request failures pass 0
     * instead.
     */
    public static final int FailedCode_Network = 1;

    private String device_pid, settingType, content, url;
    private Map<String, String> otherParam;
    private SendCmdCallBack sendCmdCallBack;

    public SendCmdHelper(String device_pid, String settingType, String content, String url) {
        this.device_pid = device_pid;
        this.settingType = settingType;
        this.content = content;
        this.url = url;
    }

    public SendCmdHelper(String device_pid, String settingType, String content, String url, Map<String, String> otherParam) {
        this.device_pid = device_pid;
        this.settingType = settingType;
        this.content = content;
        this.url = url;
        this.otherParam = otherParam;
    }

    public void send() {
        Map<String, String> param = new HashMap<>();
        param.put("device_pid", device_pid);
        param.put("type", settingType);
        param.put("content", content);
        // The url parameter is sent only when it is non-null and non-empty.
        if (url != null && url.length() > 0) param.put("url", url);
        // putAll runs after the fixed keys, so an extra parameter with the same name replaces
        // device_pid, type, content or url.
        if (otherParam != null) param.putAll(otherParam);

        String url_action = MConfig.SERVER_URL + "user-dev/send-cmd-dev";
        MyHttpUtil.doPost(url_action, param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String body) {
                BaseResponse baseResponse = GsonUtils.fromJson(body, BaseResponse.class);
                // When parsing gives null, neither onSuccess nor failed is called from here.
                if (baseResponse != null) {
                    if (baseResponse.code == MConfig.SuccessCode) {
                        if (sendCmdCallBack != null) {
                            sendCmdCallBack.onSuccess(body);
                            // The body overload runs first and then the no-argument one, so an
                            // implementer can override whichever it needs.
                            sendCmdCallBack.onSuccess();
                        }
                    } else {
                        if (baseResponse.msg != null) ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtils.show(baseResponse.msg);
                            }
                        });
                        if (sendCmdCallBack != null) sendCmdCallBack.failed(0);
                    }
                }
            }

            @Override
            public void noNetwork() {
                if (sendCmdCallBack != null) sendCmdCallBack.failed(FailedCode_Network);
            }

            @Override
            public void onFailure(Exception ex) {
                ViseLog.e("----- sendCmdCallBack failed");
                if (sendCmdCallBack != null) sendCmdCallBack.failed(0);
            }

            @Override
            public void onComplete() {
                if (sendCmdCallBack != null) sendCmdCallBack.onComplete();
            }
        });
    }

    public SendCmdHelper setSendCmdCallBack(SendCmdCallBack sendCmdCallBack) {
        this.sendCmdCallBack = sendCmdCallBack;
        return this;
    }

    public interface SendCmdCallBack {
        void failed(int code);

        default void onSuccess(String body) {
        }

        default void onSuccess() {
        }

        void onComplete();
    }
}
