/*
 * Finds one device by devuserid. It GETs the full user-dev/list, parses it as
 * BaseListJson<DeviceInfo>, and calls onGet with the first entry whose devuserid equals the one
 * given. A parsed list with no match reports FailedCode_NotExist, and transport problems report
 * FailedCode_Network. A reply that does not parse into an object, or whose data is null, produces
 * no callback at all, and this callback interface has no completion signal.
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
 * 根据devuserId获取设备
 */
public class DeviceInfoGetHelper {
    private String devuserid;
    private DeviceInfoCallBack deviceInfoCallBack;
    public static final int FailedCode_Network = 1;
    public static final int FailedCode_NotExist = 2;
    public DeviceInfoGetHelper(String devuserid){
        this.devuserid = devuserid;
    }
    public void get(){
        String url = MConfig.SERVER_URL+"user-dev/list";
        // No query parameters are sent; the server returns every device and the match happens here
        // on the client.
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
                    if(data != null){
                        for (DeviceInfo deviceInfo: data) {
                            // equals is called on each listed entry's devuserid, so every entry
                            // needs a non-null id, while the id given to the constructor may be
                            // anything.
                            if(deviceInfo.devuserid.equals(devuserid)){
                                if(deviceInfoCallBack != null){
                                    deviceInfoCallBack.onGet(deviceInfo);
                                }
                                // Returning stops the scan, so at most one onGet occurs even if
                                // ids repeat.
                                return;
                            }
                        }
                        // Reached only when data is non-null and nothing matched, including when
                        // the list is empty.
                        if(deviceInfoCallBack != null){
                            deviceInfoCallBack.failed(FailedCode_NotExist);
                        }
                    }
                }
            }

            // Completion from the HTTP layer is ignored here.
            @Override
            public void onComplete() {

            }
        });
    }
    public interface DeviceInfoCallBack{
        void onGet(DeviceInfo deviceInfo);
        void failed(int code);
    }

    public DeviceInfoGetHelper setDeviceInfoCallBack(DeviceInfoCallBack deviceInfoCallBack) {
        this.deviceInfoCallBack = deviceInfoCallBack;
        return this;
    }
}
