/*
 * Provisions a device onto the user's Wi-Fi and then registers the binding with the server,
 * falling back to BLE provisioning when Wi-Fi does not finish in time. Tapping confirm starts
 * three things at once: the Wi-Fi helper, a BLE scan that collects matching devices, and the
 * server bind request. The first 60 s timeout cancels Wi-Fi and hands the first scanned device to
 * the BLE helper, whose success triggers a second bind request. The main-thread handler holds both
 * timeouts, and bindFailed clears it, so a failure page stops any pending fallback.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.client.scan.DeviceScanCallBack;
import com.a1anwang.okble.client.scan.OKBLEScanManager;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BindDeviceInfo;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.binddevice.BLEBindDeviceHelper;
import com.calrevan.app.binddevice.BindDeviceListener;
import com.calrevan.app.binddevice.WiFiBindDeviceHelper;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoGetHelper;
import com.calrevan.app.utils.http.MyHttpOperation;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiBindDeviceActivity extends MyActivity {

    /**
     * 60 * 1000 = 60000 ms, used for both the Wi-Fi phase and the BLE phase, so a full fallback
     * can run about 120 s before the failure page.
     */
    private final int BindOvertime = 60 * 1000;
    @BindView(R.id.layout_confirm)
    View layout_confirm;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.iv_loading)
    ImageView iv_loading;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;

    WiFiBindDeviceHelper wiFiBindDeviceHelper;
    BLEBindDeviceHelper bleBindDeviceHelper;
    MyHttpOperation bindOperation;

    /**
     * Read from the launching intent in initData; pwd is stored with clz already prefixed.
     */
    String ssid, pwd, bssid;
    String clz;

    /**
     * Bound to the main looper, so both timeout runnables run on the UI thread, the same thread as
     * the click handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    OKBLEScanManager okbleScanManager;
    //非线程安全
    Map<String, BLEScanResult> scannedBLEDeviceList = new HashMap<>();

    /**
     * Stops both provisioning helpers, the BLE scan, the pending timeouts and the pending bind
     * request so none of them calls back into this activity once it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (wiFiBindDeviceHelper != null) {
            wiFiBindDeviceHelper.destory();
        }
        if (bleBindDeviceHelper != null) {
            bleBindDeviceHelper.destory();
        }
        if (okbleScanManager != null) {
            okbleScanManager.stopScan();
        }
        if (bindOperation != null) {
            bindOperation.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_bind_device;
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarTransparent();
        setStatusBarWhite();
        iv_loading.setVisibility(View.GONE);
//        设置文本中的颜色
        String str = tv_tip2.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // The tip text must contain this marker phrase; the colour span then covers exactly its
        // four characters.
        int index_start = str.indexOf("开始配网");
        spannableString.setSpan(colorSpan, index_start, index_start + 4, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip2.setText(spannableString);

        // Created and given its callback here, before any tap can start a scan.
        okbleScanManager = new OKBLEScanManager(this);
        okbleScanManager.setScanCallBack(deviceScanCallBack);
    }

    @Override
    protected void initData() {
        ssid = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        pwd = getIntent().getStringExtra("password");
        ViseLog.e(" ssid:" + ssid + " bssid:" + bssid);
        // clz is derived from the logged-in account's uid, so accountInfo must already be set when
        // this screen opens.
        clz = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
        // The password handed to both helpers carries clz as a prefix; for example, clz "ab" with
        // password "pw1" sends "abpw1".
        pwd = clz + pwd;
    }

    @Override
    @OnClick({R.id.layout_confirm})
    public void onClick(View view) {
        // Ignores rapid repeated taps so one tap starts one provisioning round.
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.layout_confirm:
                // Disabling the button keeps the running round from being restarted until the
                // screen finishes.
                layout_confirm.setEnabled(false);
                tv_status.setText(R.string.bind_setting_device_wifi);
                iv_loading.setVisibility(View.VISIBLE);
                startLoadingAnimation();
                // Any earlier helper is cancelled before the field is replaced, so an old instance
                // does not keep running unreferenced.
                if (wiFiBindDeviceHelper != null) {
                    wiFiBindDeviceHelper.cancel();
                }
                wiFiBindDeviceHelper = new WiFiBindDeviceHelper(getActivity(), ssid, pwd, bssid, 1, false);
                wiFiBindDeviceHelper.start(new BindDeviceListener() {
                    @Override
                    public void onBindSuccess(String devuserid, String sn) {
                        MyHttpUtil.writelog("配网sdk返回成功");
                        handler.removeCallbacks(wifiBindOvertimeRunnable);
                    }

                    @Override
                    public void onFailed() {
                        MyHttpUtil.writelog("配网sdk超时，发起重试");
                        // Restarts the same helper with the same listener, so Wi-Fi attempts
                        // repeat until success or until the timeout cancels the helper.
                        wiFiBindDeviceHelper.start(this);
                    }
                });
                // Scans for the device meanwhile: if Wi-Fi provisioning has not succeeded within
                // BindOvertime, it is tried over BLE.
                okbleScanManager.startScan();
                // Removing before posting keeps a single pending Wi-Fi timeout.
                handler.removeCallbacks(wifiBindOvertimeRunnable);
                handler.postDelayed(wifiBindOvertimeRunnable, BindOvertime);
                // The server bind request is sent right away in parallel with provisioning;
                // binding_mode "2" marks this first attempt.
                bindDevice(true);
                break;
        }
    }

    private void startLoadingAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // A 500 ms turn repeated Integer.MAX_VALUE times spins the icon around its centre until
        // clearAnimation.
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setFillAfter(true);
        iv_loading.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation() {
        iv_loading.clearAnimation();
    }

    private void bindFailed() {
        // Clearing every pending callback stops both timeouts, so no BLE fallback or second
        // failure starts after the failure page opens.
        handler.removeCallbacksAndMessages(null);
        startActivityFinish(BindFailedActivity.class);
    }

    private void bindDevice(boolean first) {
        Map<String, String> paramMap = new HashMap<>();
        // A non-empty MConfig.Test_CLZ replaces the clz field for this and later requests; pwd was
        // built earlier in initData, so it keeps the account-derived prefix.
        if (!TextUtils.isEmpty(MConfig.Test_CLZ)) {
            clz = MConfig.Test_CLZ;
        }
        paramMap.put("clz", clz);
        // "2" is sent from the tap, "1" after BLE provisioning succeeds.
        if (first) paramMap.put("binding_mode", "2");
        else paramMap.put("binding_mode", "1");
        bindOperation = MyHttpUtil.doPost(
                MConfig.SERVER_URL + "user-dev/binding-dev", paramMap, new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void onResponse(String msg) {
                        // A response arriving after the screen has started finishing is ignored.
                        if (isFinishing()) return;
                        BaseObjJson<BindDeviceInfo> dataBaseObjJson = GsonUtils.fromJson(msg, new TypeToken<BaseObjJson
                                <BindDeviceInfo>>() {
                        }.getType());
                        BindDeviceInfo dataInfo = dataBaseObjJson.data;
                        // A response without data counts as a failed bind.
                        if (dataInfo == null) {
                            bindFailed();
                            return;
                        }
                        // Fetches the full device record for the returned devuserid before
                        // leaving, so the device screen opens with its DeviceInfo.
                        new DeviceInfoGetHelper(dataInfo.devuserid).setDeviceInfoCallBack(new DeviceInfoGetHelper
                                .DeviceInfoCallBack() {
                            @Override
                            public void onGet(DeviceInfo deviceInfo) {
                                // Only the animation stop is posted to the UI thread; navigation
                                // follows directly in the callback.
                                WifiBindDeviceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoadingAnimation();
                                    }
                                });
                                // Clears the activity stack through ActivityStackManager with
                                // MainActivity as the argument, then replaces this screen with
                                // DeviceMainActivity.
                                ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);
                                Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                                intent.putExtra("DeviceInfo", deviceInfo);
                                startActivityFinish(intent);
                            }

                            @Override
                            public void failed(int err) {
                                WifiBindDeviceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both steps run on the UI thread; bindFailed also drops
                                        // the pending timeouts.
                                        stopLoadingAnimation();
                                        bindFailed();
                                    }
                                });
                            }
                        }).get();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        MyHttpUtil.writelog("app调用绑定接口返回超时失败，接下来扫描蓝牙30秒");
                        // A failed bind request ends the whole flow, including any provisioning
                        // still running, via bindFailed.
                        if (isFinishing()) return;
                        bindFailed();
                    }

                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Posted 60 s after the tap; by then the Wi-Fi helper is cancelled whether or not a retry is
     * under way.
     */
    private Runnable wifiBindOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("wifi 配网超时,尝试BLE配网");
            wiFiBindDeviceHelper.cancel();
            // With nothing collected by the BLE scan there is no fallback target, so the flow
            // fails.
            if (scannedBLEDeviceList.size() == 0) {
                ViseLog.e("未扫描到BLE设备,配网失败");
                bindFailed();
            } else {
                // HashMap iteration order is not insertion order, so with several matching devices
                // the chosen one is whichever the map yields first, not the earliest seen.
                BLEScanResult bleDevice = new ArrayList<>(scannedBLEDeviceList.values()).get(0);
                // The scan is stopped before connecting, and the device list is fixed from here
                // on.
                okbleScanManager.stopScan();
                bleBindDeviceHelper = new BLEBindDeviceHelper(getActivity(), bleDevice, ssid, pwd, bssid);
                bleBindDeviceHelper.setBindDeviceListener(new BindDeviceListener() {
                    @Override
                    public void onBindSuccess(String devuserid, String sn) {
                        // The helper is released before the second bind request, which uses
                        // binding_mode "1".
                        bleBindDeviceHelper.destory();
                        ViseLog.e("BLE 配网成功");
                        bindDevice(false);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                bleBindDeviceHelper.start();
                handler.removeCallbacks(bleBindOvertimeRunnable);
                // Arms a second 60 s window for the BLE attempt.
                handler.postDelayed(bleBindOvertimeRunnable, BindOvertime);
            }
        }
    };

    /**
     * Fires 60 s after BLE provisioning starts; it releases the BLE helper and shows the failure
     * page.
     */
    private Runnable bleBindOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("BLE 配网超时");
//            先将ble配网取消掉
            bleBindDeviceHelper.destory();
            bindFailed();
        }
    };
    private Runnable scanRunnanle = new Runnable() {
        @Override
        public void run() {
            okbleScanManager.stopScan();
            if (scannedBLEDeviceList.size() == 0) {
                ViseLog.e("未扫描到BLE设备,配网失败");
                bindFailed();
                MyHttpUtil.writelog("未扫描到BLE设备,配网失败，进入配网失败页面");
            } else {
                MyHttpUtil.writelog("扫描到设备了，进入设备列表页，准备蓝牙配网");
                ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivityFinish(intent);
            }
        }
    };

    /**
     * Collects candidate devices while the scan from onClick runs; the Wi-Fi timeout reads the
     * collected map.
     */
    DeviceScanCallBack deviceScanCallBack = new DeviceScanCallBack() {
        @Override
        public void onStartSuccess() {

        }

        @Override
        public void onFailed(int i) {

        }

        @Override
        public void onBLEDeviceScan(BLEScanResult bleScanResult, int rssi) {
            Log.e("A", "onBLEDeviceScan:" + bleScanResult.getBluetoothDevice().getName());

            // Devices with no advertised name are skipped; a name only has to contain either
            // configured name, not equal it.
            if (bleScanResult.getBluetoothDevice().getName() != null && (
                    bleScanResult.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME) || bleScanResult
                            .getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME2))) {

                // Keyed by MAC address, so repeated advertisements from one device keep its first
                // result and do not add entries.
                if (!scannedBLEDeviceList.containsKey(bleScanResult.getMacAddress())) {
                    scannedBLEDeviceList.put(bleScanResult.getMacAddress(), bleScanResult);
                }
            }
        }
    };
}
