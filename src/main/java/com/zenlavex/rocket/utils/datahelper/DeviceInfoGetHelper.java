/*
 * Fetches the whole device list from "user-dev/list" with a GET and picks out the DeviceInfo whose
 * devuserid matches the one given at construction. Gson turns the body into a
 * BaseListJson<DeviceInfo>. A match goes to onGet, a list with no match to
 * failed(FailedCode_NotExist), and no-network or transport errors to failed(FailedCode_Network).
 * The callback has no completion method, and MyHttpUtil's onComplete is ignored.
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

public class DeviceInfoGetHelper {

    /**
     * Compared with String.equals, so matching is exact and case-sensitive.
     */
    private String devuserid;

    public DeviceInfoGetHelper(String devuserid) {
        this.devuserid = devuserid;
    }

    private DeviceInfoCallBack deviceInfoCallBack;
    public static final int FailedCode_Network = 1;
    public static final int FailedCode_NotExist = 2;

    public interface DeviceInfoCallBack {
        void onGet(DeviceInfo deviceInfo);

        void failed(int failedCode);
    }


    public void get() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user-dev/list", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String data) {
                Type jsonType = new TypeToken<BaseListJson<DeviceInfo>>() {
                }.getType();
                BaseListJson<DeviceInfo> obj = GsonUtils.fromJson(data, jsonType);
                // When parsing gives null or the list itself is null, no callback runs at all.
                if (obj != null) {
                    List<DeviceInfo> deviceInfoList = obj.data;
                    if (deviceInfoList != null) {
                        for (DeviceInfo deviceInfo : deviceInfoList) {
                            // equals is called on each entry's devuserid, and the first entry in
                            // list order that matches is reported.
                            if (deviceInfo.devuserid.equals(devuserid)) {
                                if (deviceInfoCallBack != null) {
                                    deviceInfoCallBack.onGet(deviceInfo);
                                    return;
                                }
                            }
                        }

                        // Reached when no entry matched, including when the list is empty.
                        if (deviceInfoCallBack != null) {
                            deviceInfoCallBack.failed(FailedCode_NotExist);
                        }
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

            }
        });
    }


    /**
     * Returns this, so it can be chained before get().
     */
    public DeviceInfoGetHelper setDeviceInfoCallBack(DeviceInfoCallBack deviceInfoCallBack) {
        this.deviceInfoCallBack = deviceInfoCallBack;
        return this;
    }
}
