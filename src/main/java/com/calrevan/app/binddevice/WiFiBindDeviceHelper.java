/*
 * Runs EsptouchAsyncTask4 with the stored Wi-Fi SSID, password, BSSID, device count and broadcast
 * flag. start turns each value into a byte array and starts a fresh task, cancelling any earlier
 * one. cancel stops the current task, and once destory has been called start does nothing.
 */
package com.calrevan.app.binddevice;

import android.app.Activity;

import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;

public class WiFiBindDeviceHelper {
    private Activity context;
    private String TAG = "WiFiBindDeviceHelper";
    private int deviceCount = 1;
    private EsptouchAsyncTask4 mTask;
    private String wifiSSID, wifiPWD, wifiBSSID;
    private boolean typeBroadcast;
    private boolean destoryed;

    public WiFiBindDeviceHelper(Activity context, String wifiSSID, String wifiPWD, String wifiBSSID, int deviceCount, boolean broadcast) {
        this.context = context;
        this.wifiSSID = wifiSSID;
        this.wifiPWD = wifiPWD;
        this.wifiBSSID = wifiBSSID;
        this.deviceCount = deviceCount;
        this.typeBroadcast = broadcast;
    }

    /**
     * Only blocks future start calls; a running task keeps going unless cancel is also called.
     */
    public void destory() {
        destoryed = true;
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
    }

    public void start(BindDeviceListener bindDeviceListener) {
        if (destoryed)
            return;
        byte[] wifiSSIDBytes = ByteUtil.getBytesByString(wifiSSID);
        byte[] wifiPWDBytes = ByteUtil.getBytesByString(wifiPWD);

        byte[] wifiBSSIIDBytes = TouchNetUtil.parseBssid2bytes(wifiBSSID);

        // The device count travels as its decimal text, so 1 becomes the single byte of the
        // character "1", not a binary int.
        byte[] wifiDeviceCountBytes = String.valueOf(deviceCount).getBytes();

        // The broadcast flag is one byte: 1 for broadcast, 0 otherwise.
        byte[] wifiBroadcastBytes = new byte[]{(byte) (typeBroadcast ? 1 : 0)};

        // Only one task runs at a time; a previous one is cancelled before its replacement starts.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask4(context);
        mTask.setBindDeviceListener(bindDeviceListener);
        // The task receives the arrays in this order: SSID, BSSID, password, device count,
        // broadcast flag.
        mTask.execute(wifiSSIDBytes, wifiBSSIIDBytes, wifiPWDBytes, wifiDeviceCountBytes, wifiBroadcastBytes);

    }
}
