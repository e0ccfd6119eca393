package com.calrevan.app.binddevice;

import android.app.Activity;
import android.os.AsyncTask;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.vise.log.ViseLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs one EspTouch provisioning in the background. execute takes, by position: SSID, BSSID,
 * password, expected device count (text digits) and broadcast flag (one byte, 1 = broadcast).
 * The first device that answers is reported through onBindSuccess(device MAC, device IP);
 * no answer gives onFailed. A cancelled run reports nothing.
 */
public class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
    private final WeakReference<Activity> mActivity;
    private final Object mLock = new Object();
    private EsptouchTask mEsptouchTask;
    private BindDeviceListener bindDeviceListener;

    public EsptouchAsyncTask4(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setBindDeviceListener(BindDeviceListener listener) {
        this.bindDeviceListener = listener;
    }

    public void cancelEsptouch() {
        cancel(true);
        synchronized (mLock) {
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }
    }

    @Override
    protected List<IEsptouchResult> doInBackground(byte[]... params) {
        int taskResultCount;
        synchronized (mLock) {
            if (isCancelled()) {
                return null;
            }
            byte[] apSsid = params[0];
            byte[] apBssid = params[1];
            byte[] apPassword = params[2];
            byte[] deviceCountData = params[3];
            byte[] broadcastData = params[4];
            taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
            mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword);
            mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
        }
        return mEsptouchTask.executeForResults(taskResultCount);
    }

    @Override
    protected void onPostExecute(List<IEsptouchResult> result) {
        synchronized (mLock) {
            mEsptouchTask = null;
        }
        if (bindDeviceListener == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (result == null || result.isEmpty()) {
            ViseLog.e("esptouch: no result");
            bindDeviceListener.onFailed();
            return;
        }
        IEsptouchResult first = result.get(0);
        if (first.isCancelled()) {
            return;
        }
        if (!first.isSuc()) {
            ViseLog.e("esptouch: no device answered");
            bindDeviceListener.onFailed();
            return;
        }
        ViseLog.e("esptouch: device " + first.getBssid() + " at " + first.getInetAddress());
        bindDeviceListener.onBindSuccess(first.getBssid(),
                first.getInetAddress() == null ? "" : first.getInetAddress().getHostAddress());
    }
}
