/*
 * Wraps the system WifiManager to scan, join a WPA network by SSID and password, and report
 * results through a single WiFiListener. The constructor registers a broadcast receiver for scan
 * results, connectivity, supplicant and Wi-Fi state changes, and destory() must be called to
 * unregister it. Scan results reach the listener only after startScan() has set the scanning flag,
 * and each results broadcast clears it again. A connectivity change is reported when some network
 * is connected and the Wi-Fi connection info names a real SSID.
 */
package com.calrevan.app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.vise.log.ViseLog;

import java.util.List;

/**
 * A helper class for wifi connect
 *
 */
public class MyWifiManager {

    WifiManager wifiManager;
    private Context context;
    Handler handler = new Handler(Looper.getMainLooper());

    public MyWifiManager(Context context) {
        this.context = context;
        // The WifiManager is taken from the application context rather than the passed context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();

        //扫描结果广播
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //这个为连接的广播
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //插件wifi变化
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);

        //wifi开启关闭广播
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the passed context; destory() must be called on the same object to
        // unregister it.
        this.context.registerReceiver(broadcastReceiver, intentFilter);
    }


    public String getConnectedWifiSSID() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectedWifiSSID = "";
        if (wifiInfo != null) {
            // Strips the surrounding quotes the framework adds, so "\"HomeNet\"" becomes
            // "HomeNet"; a value of just two quotes is kept as is, and a null connection info
            // gives "".
            connectedWifiSSID = wifiInfo.getSSID();
            //删除两边的引号
            if (connectedWifiSSID.length() > 2
                    && connectedWifiSSID.charAt(0) == '"'
                    && connectedWifiSSID.charAt(connectedWifiSSID.length() - 1) == '"') {
                connectedWifiSSID = connectedWifiSSID.substring(1, connectedWifiSSID.length() - 1);
            }
        }
        return connectedWifiSSID;
    }


    public WifiInfo getConnectedWifiInfo() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }


    String targetSSID;

    public interface WiFiListener {
        void onWiFiConnected(WifiInfo wifiInfo);

        void onScanResult(List<ScanResult> scanResultList);
    }

    private WiFiListener wiFiListener;

    /**
     * Gates scan callbacks; set by startScan() and cleared by stopScan() or by the next results
     * broadcast.
     */
    boolean scanning;

    public void startScan() {
        scanning = true;
        // The boolean returned by startScan is only logged, so scanning stays true even if the
        // request was refused.
        boolean startScan = wifiManager.startScan();
        ViseLog.e("---- wifi start scan:" + startScan);
    }

    public void stopScan() {
        scanning = false;
    }


    public void connectWifiPws(String targetSSID, String pwd) {
        this.targetSSID = targetSSID;
        // Disables the currently connected network first, then adds the new config; enableNetwork
        // with true also disables the other saved networks so the device moves to this one.
        wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
        int id = wifiManager.addNetwork(getWifiConfig(targetSSID, pwd, true));
        wifiManager.enableNetwork(id, true);

    }

    /**
     * Clears every allowed-set, quotes the SSID and removes any saved network with the same SSID
     * so addNetwork creates a fresh entry; with a password it sets WPA_PSK with TKIP and CCMP and
     * marks the network hidden, and without one it uses key management NONE.
     */
    private WifiConfiguration getWifiConfig(String ssid, String pwd, boolean hasPassword) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        // Plain-text SSIDs are stored in quotes, so MyNet becomes "\"MyNet\""; the password is
        // quoted the same way.
        wifiConfiguration.SSID = "\"" + ssid + "\"";


        WifiConfiguration tempConfig = this.getConfiguredNetwork(ssid); /*调用下面定义的函数*/
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        if (hasPassword) {
            wifiConfiguration.preSharedKey = "\"" + pwd + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        } else {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return wifiConfiguration;

    }


    /**
     * Returns the first saved network whose quoted SSID matches exactly, case-sensitively, or null
     * if none matches.
     */
    private WifiConfiguration getConfiguredNetwork(String SSID) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            if (config.SSID.equals("\"" + SSID + "\"")) {
                return config;
            }
        }
        return null;
    }


    public void destory() {
        context.unregisterReceiver(broadcastReceiver);
    }


    /**
     * True when any network of any type is CONNECTED, not only Wi-Fi.
     */
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] infos = manager.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo networkInfo : infos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;


    }

    public void setWiFiListener(WiFiListener wiFiListener) {
        this.wiFiListener = wiFiListener;
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Results are forwarded only while scanning; stopScan() then clears the flag, so each
            // startScan() yields at most one callback and results from scans started elsewhere are
            // dropped.
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> list = wifiManager.getScanResults();
                if (scanning) {
                    if (wiFiListener != null) {
                        wiFiListener.onScanResult(list);
                    }
                }
                MyWifiManager.this.stopScan();
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                boolean wifiEnabled = wifiManager.isWifiEnabled();
                ViseLog.e("wifi enabled:" + wifiEnabled);
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean hasNetwork = hasNetwork();
                if (hasNetwork) {
                    WifiInfo connectedWifiInfo = getConnectedWifiInfo();
                    // "<unknown ssid>" is the framework's placeholder when no SSID is available;
                    // the listener receives the raw WifiInfo, whose SSID still has its quotes.
                    if (connectedWifiInfo != null
                            && !connectedWifiInfo.getSSID().equals("<unknown ssid>")) {
                        ViseLog.e("wifi 连接成功:" + getConnectedWifiSSID());
                        if (wiFiListener != null) {
                            wiFiListener.onWiFiConnected(connectedWifiInfo);
                        }
                    }

                }
            }


        }
    };


}
