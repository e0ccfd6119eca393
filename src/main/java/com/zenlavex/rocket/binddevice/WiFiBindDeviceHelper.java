/*
 * Puts devices onto a WiFi network with EspTouch. The constructor stores the network name,
 * password, BSSID, device count and broadcast choice. start turns these into byte arrays and runs
 * them through an EsptouchAsyncTask4. Only one task is kept: calling start again or calling cancel
 * stops the one before it. Results go to the BindDeviceListener passed to start.
 */
package com.zenlavex.rocket.binddevice;

import android.app.Activity;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;

/**
 * 用来绑定设备到WiFi上
 */

public class WiFiBindDeviceHelper {


    private String TAG = "WiFiBindDeviceHelper";


    private String wifiSSID;
    private String wifiPWD;
    private String wifiBSSID;
    private Activity context;
    private int deviceCount = 1; //绑定时的设备数
    private boolean typeBroadcast;
    private EsptouchAsyncTask4 mTask;

    public WiFiBindDeviceHelper(Activity context, String wifiSSID, String wifiPWD, String wifiBSSID, int deviceCount, boolean typeBroadcast) {
        this.context = context;
        this.wifiSSID = wifiSSID;
        this.wifiPWD = wifiPWD;
        this.wifiBSSID = wifiBSSID;
        this.deviceCount = deviceCount;
        this.typeBroadcast = typeBroadcast;
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
    }

    public void start(BindDeviceListener bindDeviceListener) {
        byte[] ssid = ByteUtil.getBytesByString(wifiSSID);
        byte[] password = ByteUtil.getBytesByString(wifiPWD);
        byte[] bssid = TouchNetUtil.parseBssid2bytes(wifiBSSID);
        // The device count is sent as decimal text, so 3 becomes the byte for '3'. Broadcast mode
        // is one byte, 1 when set and 0 otherwise.
        byte[] deviceCountData = String.valueOf(deviceCount).getBytes();
        byte[] broadcastData = {(byte) (typeBroadcast ? 1 : 0)};


        if (mTask != null) {
            mTask.cancelEsptouch();
        }

        mTask = new EsptouchAsyncTask4(context);
        mTask.setBindDeviceListener(bindDeviceListener);
        mTask.execute(ssid, bssid, password, deviceCountData, broadcastData);


    }

}
