/*
 * Watches connectivity broadcasts and tells one NetworkListener whether any network is connected.
 * The constructor registers the receiver at once on the given context, so broadcasts that arrive
 * before setListener are dropped. hasNetwork doubles as an on-demand query, and destory
 * unregisters the receiver.
 */
package com.zenlavex.rocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    Context mContext;
    private NetworkListener listener;


    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public void destory() {
        // Guards the unregister call against a null receiver or context.
        if (broadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
    }

    public NetworkManager(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Field initialisers run before the constructor body, so broadcastReceiver is already set
        // here.
        mContext.registerReceiver(broadcastReceiver, filter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are ignored and the state is recomputed, so every broadcast
            // produces one callback, even if the state is unchanged.
            if (hasNetwork()) {
                if (listener != null) {
                    listener.onNetworkAvailable();
                }
            } else {
                if (listener != null) {
                    listener.onNetworkDisable();
                }
            }
        }
    };

    public boolean hasNetwork() {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasNetwork = false;
        if (conn == null) {
            return hasNetwork;
        }

        // True as soon as any network reports CONNECTED; a null or empty array leaves the result
        // false.
        NetworkInfo[] infos = conn.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo net : infos) {
                if (net.getState() == NetworkInfo.State.CONNECTED) {
                    hasNetwork = true;
                    break;
                }
            }
        }
        return hasNetwork;
    }

    public interface NetworkListener {
        void onNetworkAvailable();

        void onNetworkDisable();

    }
}
