/*
 * Provisions a device onto the chosen Wi-Fi network, falling back to BLE. Tapping layout_confirm
 * starts Wi-Fi provisioning with the SSID, BSSID and a password prefixed by a generated
 * 16-character clz code. A one-minute timer on handler then switches to BLE provisioning with a
 * matching device from the scan started in initView, and a second one-minute timer ends at the
 * failure screen. Success on either path posts clz and the binding mode to the server, fetches the
 * device info for the returned devuserid, and opens DeviceMainActivity. onDestroy cancels the
 * helpers, the scan and both timers.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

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
import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.BindDeviceInfo;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.binddevice.BLEBindDeviceHelper;
import com.zenlavex.rocket.binddevice.BindDeviceListener;
import com.zenlavex.rocket.binddevice.WiFiBindDeviceHelper;
import com.zenlavex.rocket.common.ActivityStackManager;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.MainActivity;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.datahelper.DeviceInfoGetHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiBindDeviceActivity extends AdapterHeightActivity {
    @BindView(R.id.layout_confirm)
    View layout_confirm;
    @BindView(R.id.iv_loading)
    ImageView iv_loading;

    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;

    WiFiBindDeviceHelper wiFiBindDeviceHelper;
    BLEBindDeviceHelper bleBindDeviceHelper;

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 60 000 ms, used as the timeout for both the Wi-Fi phase and the BLE phase.
     */
    private final int BindOvertime = 1000 * 60;
    //   wifi配网  出现 连接问题, 自动 触发 BLE配网
    //   先侦测到 是不是 BLE设备,再去做配网
    OKBLEScanManager okbleScanManager;
    /**
     * Keyed by MAC address, so repeated advertisements from one device take a single entry.
     */
    Map<String, BLEScanResult> scannedBLEDeviceList = new HashMap<>();


    /**
     * Filled in initData; pwd is replaced there by clz followed by the user's password, and that
     * prefixed string goes to both helpers.
     */
    String ssid, bssid, pwd, clz;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_bind_device;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper exists only once its phase has started, hence the null checks.
        if (wiFiBindDeviceHelper != null) {
            wiFiBindDeviceHelper.cancel();
        }

        if (bleBindDeviceHelper != null) {
            bleBindDeviceHelper.destory();
        }
        if (okbleScanManager != null) {
            okbleScanManager.stopScan();
        }
        // Removing both pending timeouts keeps them from firing on a destroyed activity.
        handler.removeCallbacks(wifiBindOvertimeRunnable);
        handler.removeCallbacks(bleBindOvertimeRunnable);
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarTransparent();
        setStatusBarWhite();

        iv_loading.setVisibility(View.GONE);

        // The tip text must contain the four-character phrase; otherwise indexOf returns -1 and
        // setSpan throws.
        String text = tv_tip2.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        int start = text.indexOf("开始配网");
        spannableString.setSpan(colorSpan, start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip2.setText(spannableString);

        okbleScanManager = new OKBLEScanManager(this);
        okbleScanManager.setScanCallBack(deviceScanCallBack);
        // Scanning starts when the screen opens, so BLE candidates are already gathered by the
        // time the Wi-Fi timeout fires.
        okbleScanManager.startScan();

    }

    @Override
    protected void initData() {
        ssid = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        pwd = getIntent().getStringExtra("password");

        ViseLog.e(" ssid:" + ssid + " bssid:" + bssid);

        //随机生成pin码
        String uid = String.format("%02d", new SecureRandom().nextInt(100));
        // uid2 is the account uid, then the current minutes and seconds, then the two-digit random
        // number; for example, uid "123" at 12:34:56 with random 7 gives "123345607".
        String uid2 = MyApp.getInstance().accountInfo.uid + TimeUtils.millis2String(System.currentTimeMillis(), "mmss");
        uid2 = uid2 + uid;

        // clz is built from uid2 with a target length of 16 and '0' as filler; the same value goes
        // to the device inside the password and to the server in bindDevice.
        clz = OKBLEDataUtils.formatStringLenth(16, uid2, '0');

        pwd = clz + pwd;

    }


    @OnClick({
            R.id.layout_confirm
    })
    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored, and the confirm area is also disabled once provisioning
        // starts.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_confirm:
                //开始配网服务
                layout_confirm.setEnabled(false);
                tv_status.setText(R.string.bind_setting_device_wifi);
                iv_loading.setVisibility(View.VISIBLE);
                startLoadingAnimation();

                // Cancelling any earlier helper keeps two Wi-Fi provisioning runs from
                // overlapping.
                if (wiFiBindDeviceHelper != null) {
                    wiFiBindDeviceHelper.cancel();
                }
                wiFiBindDeviceHelper = new WiFiBindDeviceHelper(getActivity(), ssid, pwd, bssid, 1, false);
                wiFiBindDeviceHelper.start(new BindDeviceListener() {
                    @Override
                    public void onBindSuccess(String devicemac, String netMac) {
                        // Success cancels the pending Wi-Fi timeout, so the BLE fallback never
                        // starts.
                        handler.removeCallbacks(wifiBindOvertimeRunnable);
                        bindDevice(true);
                    }
                });

                //超时失败， 尝试用BLE配网,
                handler.removeCallbacks(wifiBindOvertimeRunnable);
                // Removing before posting leaves exactly one timeout pending, one minute from this
                // tap.
                handler.postDelayed(wifiBindOvertimeRunnable, BindOvertime);
                break;
        }
    }

    /**
     * Runs when Wi-Fi provisioning has not succeeded within the timeout. It cancels the Wi-Fi
     * helper, then either fails straight away when no matching BLE device was seen, or starts BLE
     * provisioning with one of the scanned devices.
     */
    private Runnable wifiBindOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("wifi 配网超时,尝试BLE配网");
            wiFiBindDeviceHelper.cancel();
            //检查到 附近有BLE 设备
            if (scannedBLEDeviceList.size() == 0) {
                ViseLog.e("未扫描到BLE设备,配网失败");
                bindFailed();
            } else {
                //在扫描到的BLE设备里 取 第一个  BLE配网
                BLEScanResult bleScanResult = new ArrayList<>(scannedBLEDeviceList.values()).get(0);
                // The scan stops before connecting, so devices seen after this point are never
                // added.
                okbleScanManager.stopScan();
                bleBindDeviceHelper = new BLEBindDeviceHelper(getActivity(), bleScanResult, ssid, pwd, bssid);
                bleBindDeviceHelper.setBindDeviceListener(new BindDeviceListener() {
                    @Override
                    public void onBindSuccess(String devicemac, String netMac) {
                        handler.removeCallbacks(bleBindOvertimeRunnable);
                        bleBindDeviceHelper.destory();
                        ViseLog.e("BLE 配网成功");
                        bindDevice(false);
                    }
                });
                bleBindDeviceHelper.start();

                // The BLE phase gets its own full minute, counted from here.
                handler.removeCallbacks(bleBindOvertimeRunnable);
                handler.postDelayed(bleBindOvertimeRunnable, BindOvertime);
            }
        }
    };

    /**
     * Ends the BLE phase if it has not succeeded within the timeout, destroying its helper before
     * showing failure.
     */
    private Runnable bleBindOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("BLE 配网超时");
            bleBindDeviceHelper.destory();
            bindFailed();
        }
    };


    private void startLoadingAnimation() {
        // Spins the loading image a full turn about its own centre.
        Animation rotateAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        // One turn every 500 ms at constant speed; the repeat count keeps it running until
        // stopLoadingAnimation clears it.
        rotateAnimation.setDuration(500);

        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setFillAfter(true);
        iv_loading.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation() {
        iv_loading.clearAnimation();
    }

    private void bindFailed() {
        startActivityFinish(BindFailedActivity.class);
    }

    /**
     * 绑定设备
     *
     * @param wifimode 是否是WiFi模式
     */
    private void bindDevice(boolean wifimode) {

        Map<String, String> param = new HashMap<>();
        // A non-empty Test_CLZ replaces clz only in the server request; the device has already
        // received the generated clz inside the password.
        if (!TextUtils.isEmpty(MConfig.Test_CLZ)) {
            clz = MConfig.Test_CLZ;
        }


        param.put("clz", clz);
        // "2" marks a binding made over Wi-Fi and "1" one made over BLE.
        if (wifimode) {
            param.put("binding_mode", "2");
        } else {
            param.put("binding_mode", "1");
        }

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/binding-dev", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseObjJson<BindDeviceInfo>>() {
                }.getType();
                // The response is parsed as BaseObjJson wrapping BindDeviceInfo; its devuserid is
                // used to fetch the full device info.
                BaseObjJson<BindDeviceInfo> obj = GsonUtils.fromJson(response, type);
                BindDeviceInfo bindDeviceInfo = obj.data;

                //绑定成功后跳转到设备页面
                new DeviceInfoGetHelper(bindDeviceInfo.devuserid).setDeviceInfoCallBack(new DeviceInfoGetHelper.DeviceInfoCallBack() {
                    @Override
                    public void onGet(DeviceInfo deviceInfo) {
                        // View work is wrapped in runOnUiThread, so it runs on the main thread
                        // whatever thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoadingAnimation();
                            }
                        });

                        // The activity stack is finished with MainActivity passed in before the
                        // device page is opened, so the binding screens do not stay behind it.
                        ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);

                        Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                        intent.putExtra("DeviceInfo", deviceInfo);
                        // The fetched DeviceInfo is passed to DeviceMainActivity as the
                        // "DeviceInfo" extra.
                        startActivityFinish(intent);
                    }

                    @Override
                    public void failed(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoadingAnimation();
                                bindFailed();
                            }
                        });
                    }
                }).get();

            }

            // Losing the network and a request exception both end at the same failure screen.
            @Override
            public void noNetwork() {
                bindFailed();
            }

            @Override
            public void onFailure(Exception e) {
                bindFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Collects BLE fallback candidates. A device is kept only if its name is non-null and contains
     * either configured device name.
     */
    DeviceScanCallBack deviceScanCallBack = new DeviceScanCallBack() {

        @Override
        public void onBLEDeviceScan(BLEScanResult bleScanResult, int rssi) {
            Log.e("A", "onBLEDeviceScan:" + bleScanResult.getBluetoothDevice().getName());
            //检查到 附近有BLE 设备
            if (bleScanResult.getBluetoothDevice().getName() != null && (bleScanResult.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME) || bleScanResult.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME2))) {
                // The first scan result stored for a MAC is kept; later results for the same MAC
                // are ignored.
                if (!scannedBLEDeviceList.containsKey(bleScanResult.getMacAddress())) {
                    scannedBLEDeviceList.put(bleScanResult.getMacAddress(), bleScanResult);
                }
            }
        }

        @Override
        public void onStartSuccess() {
        }

        // Scan failures are ignored, so the map stays empty and the Wi-Fi timeout then goes
        // straight to failure.
        @Override
        public void onFailed(int errorCode) {
        }
    };
}
