/*
 * Event reporting a change in a device's online state, carrying device_pid and isonline as
 * strings, unchanged from the constructor.
 */
package com.zenlavex.rocket.event;

/**
 * 设备在线状态的变化
 */

public class DeviceOnlineStateChangedEvent {
    private String device_pid;
    private String isonline;


    public DeviceOnlineStateChangedEvent(String device_pid, String isonline) {
        this.device_pid = device_pid;
        this.isonline = isonline;
    }

    public String getDevice_pid() {
        return device_pid;
    }

    public String getIsonline() {
        return isonline;
    }
}
