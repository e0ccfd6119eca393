/*
 * Callbacks for the bind helpers: onBindSuccess with deviceID and apEspMac strings, or onFailed.
 */
package com.calrevan.app.binddevice;

public interface BindDeviceListener {
    void onBindSuccess(String deviceID, String apEspMac);
    void onFailed();
}
