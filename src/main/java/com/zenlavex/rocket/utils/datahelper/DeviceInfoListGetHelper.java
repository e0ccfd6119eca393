/*
 * Fetches the full device list from "user-dev/list" with a GET and passes it to the callback
 * unfiltered. Unlike the single-device helper, it matches no id and forwards MyHttpUtil's
 * completion through onComplete. Network and transport failures both report FailedCode_Network;
 * FailedCode_NotExist is declared but unused here.
 */
package com.zenlavex.rocket.utils.datahelper;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceInfoListGetHelper {

    private DeviceInfoCallBack deviceInfoCallBack;
    public static final int FailedCode_Network = 1;
    public static final int FailedCode_NotExist = 2;

    public interface DeviceInfoCallBack {
        void onGet(List<DeviceInfo> deviceInfoList);

        void failed(int failedCode);

        void onComplete();
    }


    public void get() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-dev/list", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                Type jsonType = new TypeToken<BaseListJson<DeviceInfo>>() {
                }.getType();
                BaseListJson<DeviceInfo> obj = GsonUtils.fromJson(data, jsonType);
                if (obj != null) {
                    // obj.data may be null, so onGet can receive null from this branch as well as
                    // from the else branch below; callers must handle a null list.
                    List<DeviceInfo> deviceInfoList = obj.data;
                    if (deviceInfoCallBack != null) {
                        deviceInfoCallBack.onGet(deviceInfoList);
                    }
                } else {
                    if (deviceInfoCallBack != null) {
                        // A body that Gson cannot turn into an object is reported as onGet(null),
                        // not as failed.
                        deviceInfoCallBack.onGet(null);
                    }
                }
            }

            @Override
            public void noNetwork() {
                if (deviceInfoCallBack != null) {
                    deviceInfoCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (deviceInfoCallBack != null) {
                    deviceInfoCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onComplete() {
                if (deviceInfoCallBack != null) {
                    deviceInfoCallBack.onComplete();
                }
            }
        });
    }


    /**
     * Returns this, so it can be chained before get().
     */
    public DeviceInfoListGetHelper setDeviceInfoCallBack(DeviceInfoCallBack deviceInfoCallBack) {
        this.deviceInfoCallBack = deviceInfoCallBack;
        return this;
    }
}
