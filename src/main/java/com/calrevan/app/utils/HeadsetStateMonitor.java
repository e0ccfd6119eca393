/*
 * Tracks whether a headset is attached. A receiver reports true when a wired headset is plugged in
 * or a Bluetooth headset connects. It reports false when the system announces that audio is
 * becoming noisy, and this is the only way a disconnect is reported. startMonitor registers the
 * receiver once and release unregisters it, and the pair can be repeated. hasHeadset gives a
 * one-off answer without the receiver. The listener can be set or replaced at any time, since each
 * event reads it afresh.
 */
package com.calrevan.app.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.vise.log.ViseLog;

public class HeadsetStateMonitor {
    private BroadcastReceiver broadcastReceiver;
    private Context context;
    private HeadsetStateChangedListener headsetStateChangedListener;

    public HeadsetStateMonitor(Context context) {
        this.context = context;
    }

    public void startMonitor(){
        // Repeated startMonitor calls register only one receiver until release clears the field.
        if(broadcastReceiver == null){
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    //有线耳机状态变化
                    if(action.equals(Intent.ACTION_HEADSET_PLUG)){
                        // In the plug broadcast, state 1 means plugged and 0 unplugged; an unplug
                        // is not forwarded here and reaches the listener only through the noisy
                        // broadcast.
                        if(intent.hasExtra("state")){
                            int state = intent.getIntExtra("state", 0);
                            ViseLog.e(" 有线耳机状态 改变 state:"+state);
                            if(state == 1){
                                if(headsetStateChangedListener != null){
                                    headsetStateChangedListener.stateChanged(true);
                                }
                            }
                        }
                    }else if(action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){//蓝牙耳机状态变化
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                        ViseLog.e(" 蓝牙耳机状态 改变 state:"+state);
                        // Connecting, disconnecting and disconnected states are ignored, so only a
                        // completed connection reports true.
                        if(state == BluetoothProfile.STATE_CONNECTED){
                            if(headsetStateChangedListener != null){
                                headsetStateChangedListener.stateChanged(true);
                            }
                        }
                    } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
                        ViseLog.e(" ------ 音频 noisy");
                        // The system sends this when output is about to fall back to the speaker,
                        // for example when a wired headset is unplugged or a Bluetooth one drops.
                        if(headsetStateChangedListener != null){
                            headsetStateChangedListener.stateChanged(false);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public boolean hasHeadset(){
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        boolean result = false;
        // The mode is saved so it can be restored after the check, whichever branch runs.
        int previousMode = audioManager.getMode();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (audioManager.isWiredHeadsetOn()){
            result = true;
        }else{
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            //获取蓝牙耳机协议(HEADSET)的连接状态
            int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // Only the HEADSET profile is queried, so a device connected through another Bluetooth
            // profile alone is not counted.
            if(BluetoothProfile.STATE_CONNECTED == a2dp){
                result = true;
            }else{
                bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            }
        }
        audioManager.setMode(previousMode);
        return result;
    }


    public void release(){
        // Unregistering a receiver that is not registered throws, so the check and reset make
        // repeated release calls harmless and let startMonitor register again.
        if(broadcastReceiver != null){
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


    public void setHeadsetStateChangedListener(HeadsetStateChangedListener headsetStateChangedListener) {
        this.headsetStateChangedListener = headsetStateChangedListener;
    }

    public interface HeadsetStateChangedListener{
        void stateChanged(boolean isOn);
    }
}
