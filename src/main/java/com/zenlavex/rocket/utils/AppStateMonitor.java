/*
 * Singleton that tracks Bluetooth, location-service and network state and passes each change to
 * the registered AppStateCallback listeners. init must run first: it keeps the context, builds a
 * NetworkManager whose listener forwards to callbackNetworkState, and registers one receiver for
 * Bluetooth and location-provider broadcasts. The is/has/can methods read the current state on
 * demand rather than caching what the broadcasts reported. Dispatch iterates over a copy of the
 * listener list, so a callback may add or remove listeners while it runs.
 */
package com.zenlavex.rocket.utils;

import android.Manifest;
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

public class AppStateMonitor {

    /**
     * Listeners in registration order; addStateCallback keeps the list free of entries that are
     * equal to one already present.
     */
    private List<AppStateCallback> appStateCallbackList = new ArrayList<>();
    private Context mContext;
    private NetworkManager networkManager;

    private AppStateMonitor() {

    }

    /**
     * Must be called before isWiFiEnabled, isNetworkEnabled or isLocationServiceEnable, which use
     * mContext and networkManager. Each call registers another receiver and another
     * NetworkManager, so calling it twice would deliver every event twice.
     */
    public void init(Context context) {
        mContext = context;
        ViseLog.e("--- AppStateMonitor init-----:" + this);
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

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra yields 0, which matches no case below, so nothing is
                    // dispatched.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // Transitional states are ignored, so listeners only hear the settled on
                        // or off state.
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            callbackBluetoothState(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            callbackBluetoothState(false);
                            break;
                    }
                } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // The state is re-read from LocationServiceUtils rather than taken from the
                    // broadcast.
                    callbackLocationServiceState(LocationServiceUtils.isLocServiceEnable(context));
                }
            }
        }, filter);
    }

    /**
     * Unlike canScanBLE, this also requires Wi-Fi to be on.
     */
    public boolean isAllReady() {
        return isBluetoothEnabled() && isWiFiEnabled() && isLocationServiceEnable() && hasLocationPermission();
    }

    public boolean canScanBLE() {
        // BLE scanning here needs location service and location permission as well as Bluetooth.
        return isBluetoothEnabled() && isLocationServiceEnable() && hasLocationPermission();
    }

    public boolean hasLocationPermission() {
        boolean isPermGranted = false;

        // Either the coarse or the fine grant is enough.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            isPermGranted = true;
        }
        return isPermGranted;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which is reported as disabled.
        boolean isEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        return isEnabled;
    }

    public boolean isWiFiEnabled() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    public boolean isNetworkEnabled() {
        // Throws NullPointerException if init has not run, since networkManager is only created
        // there.
        return networkManager.hasNetwork();
    }

    public boolean isLocationServiceEnable() {
        return LocationServiceUtils.isLocServiceEnable(mContext);
    }


    public void addStateCallback(AppStateCallback appStateCallback) {
        if (!appStateCallbackList.contains(appStateCallback)) {
            appStateCallbackList.add(appStateCallback);
        }
    }

    public void removeStateCallback(AppStateCallback appStateCallback) {
        if (appStateCallbackList.contains(appStateCallback)) {
            appStateCallbackList.remove(appStateCallback);
        }
    }

    private void callbackNetworkState(boolean enable) {
        // The copy keeps the loop valid if a callback changes appStateCallbackList.
        for (AppStateCallback appStateCallback :
                new ArrayList<>(appStateCallbackList)) {
            appStateCallback.onNetworkStateChanged(enable);
        }
    }

    private void callbackBluetoothState(boolean enable) {
        for (AppStateCallback appStateCallback :
                new ArrayList<>(appStateCallbackList)) {
            appStateCallback.onBluetoothStateChanged(enable);
        }
    }

    private void callbackLocationServiceState(boolean enable) {
        for (AppStateCallback appStateCallback :
                new ArrayList<>(appStateCallbackList)) {
            appStateCallback.onLocationServiceChanged(enable);
        }
    }

    public static AppStateMonitor getInstance() {
        // The holder class is initialised on the first getInstance call, and JVM class
        // initialisation creates INSTANCE exactly once.
        return AppStatusMonitorHold.INSTANCE;
    }

    private static class AppStatusMonitorHold {
        final static AppStateMonitor INSTANCE = new AppStateMonitor();
    }

    private Object readResolve() {
        return getInstance();
    }

    /**
     * Each method receives the new state: true for on or available, false for off or lost.
     */
    public interface AppStateCallback {
        void onNetworkStateChanged(boolean networkEnable);

        void onBluetoothStateChanged(boolean bluetoothEnable);

        void onLocationServiceChanged(boolean locationServiceEnable);

    }
}
