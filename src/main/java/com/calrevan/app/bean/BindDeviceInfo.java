package com.calrevan.app.bean;

/**
 * Device binding fields: Bluetooth MAC, devuserid and device_pid, all strings.
 */
public class BindDeviceInfo {
    public String blue_mac;
    public String devuserid;
    public String device_pid;
}
