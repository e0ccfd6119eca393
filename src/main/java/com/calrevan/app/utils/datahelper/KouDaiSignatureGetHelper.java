/*
 * Requests a KouDai signature for the current device. It posts the current Unix time in seconds,
 * plus the device id from MyApp's current device, to get-koudai-signature. The reply is parsed as
 * BaseObjJson<KouDaiSignatureInfo>, and its data object is handed to onGet; request errors and a
 * missing network call failed().
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

//获取扣呆签名
public class KouDaiSignatureGetHelper {
    /**
     * Read when the response arrives, so set it before calling get().
     */
    private Callback callback;

    public KouDaiSignatureGetHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void get(){
        long current_time = System.currentTimeMillis();
        // Integer division drops the milliseconds: 12345678 ms becomes "12345".
        String timestamp = current_time/1000+"";//时间戳
        // MyApp's currentDevice must be set before get(); it is read when the request is built,
        // not when the reply arrives.
        String device_id = MyApp.getInstance().currentDevice.deviceid;//设备id

        String url = MConfig.SERVER_URL+"user-koudai/get-koudai-signature";
        Map<String, String> postParams = new HashMap<>();
        postParams.put("timestamp",timestamp);
        postParams.put("device_id",device_id);

        MyHttpUtil.doPost(url,postParams,new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onFailure(Exception err) {
                if(callback != null){
                    callback.failed();
                }
            }

            @Override
            public void noNetwork() {
                if(callback != null){
                    callback.failed();
                }
            }

            @Override
            public void onResponse(String jsonStr) {
                // onGet fires only for a non-null body that parses with non-null data; other
                // replies produce no callback; network errors call failed().
                if(jsonStr != null){
                    Type type = new TypeToken<BaseObjJson<KouDaiSignatureInfo>>(){}.getType();
                    BaseObjJson<KouDaiSignatureInfo> baseObjJson = GsonUtils.fromJson(jsonStr, type);
                    if(baseObjJson != null && baseObjJson.data != null){
                        KouDaiSignatureInfo signatureInfo = baseObjJson.data;
                        if(callback != null){
                            callback.onGet(signatureInfo);
                        }
                    }
                }
            }

            // Completion is not passed on, and Callback has no method for it.
            @Override
            public void onComplete() {

            }
        });

    }
    /**
     * failed() carries no reason, so a transport error and a missing network look the same to the
     * caller.
     */
    public interface Callback{
        void onGet(KouDaiSignatureInfo kouDaiSignatureInfo);
        void failed();
    }
}
