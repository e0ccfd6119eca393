/*
 * Identifies a device to bind by its blue_mac, devuserid and device_pid strings.
 */
package com.zenlavex.rocket.bean;

public class BindDeviceInfo {
    public String blue_mac;
    public String devuserid;
    public String device_pid;
}
