/*
 * Lists the WiFi security modes: WPA, WPA2, mixed WPA/WPA2, WEP and open.
 */
package com.zenlavex.rocket.binddevice;

public enum WiFiSecurityType {

    WPA,
    WPA2,
    WPA_WPA2,
    WEP,
    Open

}
