/*
 * Callback for a successful bind. It receives the device MAC address and a WiFi node string.
 */
package com.zenlavex.rocket.binddevice;

public interface BindDeviceListener {
    void onBindSuccess(String deviceMac, String wifiNode);


}
