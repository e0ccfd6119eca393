/*
 * Process-wide monitor that turns system connectivity, Bluetooth and location-service broadcasts
 * into calls on registered AppStateCallback listeners, and also answers the same questions on
 * demand. The single instance comes from getInstance. init must run with the Application before
 * isWiFiEnabled, isNetworkEnabled or isLocationServiceEnable, because those read the context and
 * NetworkManager it sets. Network changes arrive through a NetworkManager listener, and Bluetooth
 * and location changes through one receiver registered in init; every event is fanned out over the
 * shared callback list.
 */
package com.calrevan.app.utils;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.blankj.utilcode.util.PermissionUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

//单例 使用静态内部类的方法实现单例
public class AppStateMonitor {
    /**
     * Listeners in the order they were added; addStateCallback keeps duplicates out by equals.
     */
    private List<AppStateCallback> appStateCallbackList = new ArrayList<>();
    private NetworkManager networkManager;
    private Context mContext;

    //静态内部类实现单例模式
    private static class AppStatusMonitorHold{
        static final AppStateMonitor INSTANCE = new AppStateMonitor();
    }

    public static AppStateMonitor getInstance(){
        return AppStatusMonitorHold.INSTANCE;
    }

    private AppStateMonitor(){
    }

    //防止反序列化时重新生成对象
    private Object readResolve(){
        return getInstance();
    }


    /**
     * Each call builds a new NetworkManager, which registers its own connectivity receiver, and
     * registers another Bluetooth/location receiver, so listeners get one notification per init
     * call made.
     */
    public void init(Application application){
        this.mContext = application;
        ViseLog.e("--- AppStateMonitor init-----:"+this);
        networkManager = new NetworkManager(mContext);
        networkManager.setListener(new NetworkManager.NetworkListener() {
            @Override
            public void onNetworkAvailable() {
                ViseLog.e("---- onNetworkAvailable----");
                callbackNetworkState(true);
            }
            @Override
            public void onNetworkDisable() {
                ViseLog.e("---- onNetworkDisable----");
                callbackNetworkState(false);
            }
        });

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the final STATE_ON and STATE_OFF values are reported; the turning-on and
                // turning-off states, and the 0 default for a missing extra, fall through the
                // switch.
                if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state){
                        case BluetoothAdapter.STATE_ON:
                            callbackBluetoothState(true);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            callbackBluetoothState(false);
                            break;
                    }
                }else if(intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
                    // The current state is read back from LocationServiceUtils and reported even
                    // when a provider change left it the same.
                    boolean enable = LocationServiceUtils.isLocServiceEnable(context);
                    callbackLocationServiceState(enable);
                }
            }
        },intentFilter);
    }

    /**
     * Same as canScanBLE except that Wi-Fi is checked in place of Bluetooth.
     */
    public boolean isAllReady(){
        return isWiFiEnabled() && isLocationServiceEnable() && hasLocationPermission();
    }

    public boolean canScanBLE(){
        return isBluetoothEnabled() && isLocationServiceEnable() && hasLocationPermission();
    }

    //判断蓝牙搜索权限
    public boolean hasLocationPermission(){
        // Either the coarse or the fine grant is enough.
        return PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) || PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isBluetoothEnabled(){
        BluetoothAdapter bluetoothAapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, which is reported as disabled.
        return bluetoothAapter != null && bluetoothAapter.isEnabled();
    }

    public boolean isWiFiEnabled(){
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public boolean isNetworkEnabled(){
        // Uses the NetworkManager created in init, so calling this before init throws
        // NullPointerException.
        return networkManager.hasNetwork();
    }

    public boolean isLocationServiceEnable(){
        return LocationServiceUtils.isLocServiceEnable(mContext);
    }



    public void addStateCallback(AppStateCallback appStateCallback){
        if(appStateCallbackList.contains(appStateCallback) == false){
            appStateCallbackList.add(appStateCallback);
        }
    }
    public void removeStateCallback(AppStateCallback appStateCallback){
        // Removing a listener that is not registered does nothing.
        if(appStateCallbackList.contains(appStateCallback)){
            appStateCallbackList.remove(appStateCallback);
        }
    }

    private void callbackNetworkState(boolean enable){
        // Runs on the main thread that delivers the broadcasts and iterates the live list, so a
        // listener must not add or remove callbacks from inside its handler, or the ArrayList
        // iterator throws ConcurrentModificationException.
        for(AppStateCallback appStateCallback:appStateCallbackList){
            appStateCallback.onNetworkStateChanged(enable);
        }
    }
    private void callbackBluetoothState(boolean enable){
        for(AppStateCallback appStateCallback:appStateCallbackList){
            appStateCallback.onBluetoothStateChanged(enable);
        }
    }
    private void callbackLocationServiceState(boolean enable){
        for(AppStateCallback appStateCallback:appStateCallbackList){
            appStateCallback.onLocationServiceChanged(enable);
        }
    }


    /**
     * Bluetooth fires only on fully on or off, network on every connectivity broadcast, location
     * on every provider change.
     */
    public interface AppStateCallback{
        void onBluetoothStateChanged(boolean enable);
        void onNetworkStateChanged(boolean enable);
        void onLocationServiceChanged(boolean enable);
    }
}
