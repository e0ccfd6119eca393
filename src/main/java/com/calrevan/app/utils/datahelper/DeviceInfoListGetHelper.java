/*
 * Fetches every device with a GET to user-dev/list and hands the parsed BaseListJson<DeviceInfo>
 * data list to onGet unchanged, with no filtering. onGet can receive null, both when the reply
 * does not parse into an object and when the parsed object carries no data. Request errors and a
 * missing network call failed with FailedCode_Network. The HTTP layer's completion is forwarded as
 * onComplete.
 */
package com.calrevan.app.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取设备列表
 */
public class DeviceInfoListGetHelper {
    private DeviceInfoCallBack deviceInfoCallBack;
    public static final int FailedCode_Network = 1;
    public static final int FailedCode_NotExist = 2;
    public DeviceInfoListGetHelper(){
    }
    public void get(){
        String url = MConfig.SERVER_URL+"user-dev/list";
        MyHttpUtil.doGet(url,null,new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception err) {
                if(deviceInfoCallBack != null){
                    deviceInfoCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void noNetwork() {
                if(deviceInfoCallBack != null){
                    deviceInfoCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onResponse(String jsonStr) {
                Type type = new TypeToken<BaseListJson<DeviceInfo>>(){}.getType();
                BaseListJson<DeviceInfo> deviceInfoBaseListJson = GsonUtils.fromJson(jsonStr, type);
                if(deviceInfoBaseListJson != null){
                    List<DeviceInfo> data = deviceInfoBaseListJson.data;
                    if(deviceInfoCallBack!=null){
                        // data is passed exactly as parsed, so it may be null or empty.
                        deviceInfoCallBack.onGet(data);
                    }
                }else{
                    if(deviceInfoCallBack!=null){
                        // An unreadable reply is reported as a null list rather than through
                        // failed.
                        deviceInfoCallBack.onGet(null);
                    }
                }
            }

            @Override
            public void onComplete() {
                // Passes on the HTTP layer's completion signal; it is the only callback here that
                // carries no result.
                if(deviceInfoCallBack != null){
                    deviceInfoCallBack.onComplete();
                }
            }
        });
    }
    /**
     * failed only ever receives FailedCode_Network from this class.
     */
    public interface DeviceInfoCallBack{
        void onGet(List<DeviceInfo> deviceInfos);
        void failed(int code);
        void onComplete();
    }

    public DeviceInfoListGetHelper setDeviceInfoCallBack(DeviceInfoCallBack deviceInfoCallBack) {
        this.deviceInfoCallBack = deviceInfoCallBack;
        return this;
    }
}
