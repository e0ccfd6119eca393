/*
 * Wraps a connectivity receiver that, on every connectivity broadcast, checks again whether any
 * network is connected and calls the listener's available or disabled method. The receiver is
 * registered in the constructor and stays registered until destory. The listener may be set
 * afterwards; events that arrive while it is null are dropped.
 */
package com.calrevan.app.utils;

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

    public void destory(){
        if(broadcastReceiver != null && mContext != null){
            mContext.unregisterReceiver(broadcastReceiver);
        }
    }
    public NetworkManager(Context context){
        this.mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Field initializers run before the constructor body, so the receiver registered here is
        // already non-null.
        mContext.registerReceiver(broadcastReceiver,filter);
    }


    public boolean hasNetwork() {
        ConnectivityManager con = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con == null)
            return false;
        NetworkInfo[] infos = con.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo nf: infos) {
                // One connected network of any type is enough for true.
                if((nf.getState() == NetworkInfo.State.CONNECTED)){
                    return true;
                }
            }
        }
        return false;
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are not read; the state is recomputed through hasNetwork.
            if(hasNetwork()){
                if(listener != null){
                    listener.onNetworkAvailable();
                }
            }else{
                if(listener != null){
                    listener.onNetworkDisable();
                }
            }
        }
    };

    public interface NetworkListener{
        void onNetworkAvailable();
        void onNetworkDisable();

    }

}
