package com.calrevan.app.binddevice;

/**
 * Open is the unencrypted case; WPA_WPA2 covers both WPA versions.
 */
public enum WiFiSecurityType {
    WPA ,     // WPA加密
    WPA2,    //WPA2加密
    WPA_WPA2,//WPA和WPA2
    WEP,    //WEP加密
    Open    //无加密
}
