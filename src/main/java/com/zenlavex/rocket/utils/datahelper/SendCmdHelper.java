package com.zenlavex.rocket.utils.datahelper;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts one device command and reports to an optional callback. Set the callback before calling
 * send(), since it is only read when the response arrives.
 */
public class SendCmdHelper {

    private String device_pid;
    private String settingType;
    private String url;
    private String content;

    public final static int FailedCode_Network = 1;
    private SendCmdCallBack sendCmdCallBack;

    public SendCmdHelper(String device_pid, String settingType, String content,String url) {
        this.device_pid = device_pid;
        this.settingType = settingType;
        this.content = content;
        this.url = url;
    }

    public void send() {
        Map<String, String> param = new HashMap<>();
        param.put("device_pid", device_pid);
        param.put("type", settingType);
        param.put("content", content);
        // The "url" key is sent only when a url was given.
        if(url != null){
            param.put("url", url);
        }

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/send-cmd-dev", param, new MyHttpUtil.MyHttpCallBack() {


            @Override
            public void onResponse(String response) {
                // Any response counts as success; the body is not inspected.
                if (sendCmdCallBack != null) {
                    sendCmdCallBack.onSuccess();
                }


            }

            // Network and request failures send nothing to the callback, not even failed(int).
            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
                // Forwarded whatever the outcome, so callers can end loading state here.
                if (sendCmdCallBack != null) {
                    sendCmdCallBack.onComplete();
                }
            }
        });
    }

    public interface SendCmdCallBack {

        void onSuccess();

        void failed(int code);

        void onComplete();
    }

    public SendCmdHelper setSendCmdCallBack(SendCmdCallBack sendCmdCallBack) {
        this.sendCmdCallBack = sendCmdCallBack;
        return this;
    }
}
