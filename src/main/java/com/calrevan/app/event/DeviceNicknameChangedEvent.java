/*
 * Event wrapping the DeviceInfo passed in. The getter returns that same object, so any change to
 * it is seen by all holders.
 */
package com.calrevan.app.event;

import com.calrevan.app.bean.DeviceInfo;

public class DeviceNicknameChangedEvent {

    private DeviceInfo deviceInfo;

    public DeviceNicknameChangedEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
