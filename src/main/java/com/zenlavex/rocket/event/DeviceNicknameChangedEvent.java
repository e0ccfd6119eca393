/*
 * Event carrying the DeviceInfo whose nickname changed, so subscribers can read the new name from
 * it.
 */
package com.zenlavex.rocket.event;

import com.zenlavex.rocket.bean.DeviceInfo;

/**
 * 用来监听设备昵称的变化。
 */

public class DeviceNicknameChangedEvent {
    private DeviceInfo deviceInfo;

    public DeviceNicknameChangedEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
