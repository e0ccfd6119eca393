/*
 * Provisions a device's Wi-Fi over Bluetooth and binds it on the server from one screen. initData
 * reads the scanned device and Wi-Fi credentials from the intent and prefixes the password with a
 * code derived from the account uid. Tapping confirm starts the BLE helper, arms a one-minute
 * timeout and posts the binding request at once, without waiting for the Bluetooth session. A
 * failure from the request, the device-info lookup or the timeout destroys the helper and routes
 * to BindFailedActivity; a successful lookup opens DeviceMainActivity with the fetched DeviceInfo.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.client.scan.BLEScanResult;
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
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class BLEBindDeviceActivity extends MyActivity {

    /**
     * Created only on the confirm tap, so it is null until then; onDestroy checks for that, while
     * the timeout runnable relies on being posted only after creation.
     */
    BLEBindDeviceHelper bleBindDeviceHelper;

    @BindView(R.id.layout_confirm)
    View layout_confirm;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.iv_loading)
    ImageView iv_loading;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;

    private BLEScanResult bleScanResult;
    String ssid;
    String bssid;
    String pwd;
    String clz;

    /**
     * Bound to the main looper, so the timeout runnable and its bindFailed call run on the UI
     * thread; bindFailed clears every pending message here, which also cancels the timeout.
     */
    Handler handler = new Handler(Looper.getMainLooper());//蓝牙配网 与 绑定 的 总超时
    /**
     * Milliseconds: 60 * 1000 = 60000, one minute covering both Bluetooth provisioning and the
     * server binding.
     */
    private final int BindOvertime = 60 * 1000;
    private Runnable bleBindOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("BLE 配网超时");
            bleBindDeviceHelper.destory();
            bindFailed();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot open the failure screen after this screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (bleBindDeviceHelper != null) {
            bleBindDeviceHelper.destory();
        }
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarTransparent();
        setStatusBarWhite();
        iv_loading.setVisibility(View.GONE);

        //“开始配网”改成不同色
        String text = tv_tip2.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // The tip text must contain this phrase, because indexOf returns -1 otherwise and setSpan
        // rejects a negative start; the end is index + 4 because the phrase is four characters
        // long.
        int index = text.indexOf("开始配网");
        spannableString.setSpan(colorSpan, index, index + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip2.setText(spannableString);
    }

    @Override
    protected void initData() {
        bleScanResult = getIntent().getParcelableExtra("BLE_Device");
        ssid = getIntent().getStringExtra("SSID");
        bssid = getIntent().getStringExtra("BSSID");
        pwd = getIntent().getStringExtra("password");
        ViseLog.e(ssid);
        // The Wi-Fi password handed to the device carries this code as a prefix: for a code "AB"
        // and password "secret" the helper receives "ABsecret". The same code is later sent to the
        // server as clz.
        clz = MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid);
        this.pwd = clz + pwd;
    }

    @Override
    @OnClick({R.id.layout_confirm})
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_confirm://配网
                // Not re-enabled on this screen, so a second tap cannot start another helper or
                // post another timeout.
                layout_confirm.setEnabled(false);
                tv_status.setText(R.string.bind_setting_device_wifi);
                iv_loading.setVisibility(View.VISIBLE);
                startLoadingAnimation();

                bleBindDeviceHelper = new BLEBindDeviceHelper(this, bleScanResult, ssid, pwd, bssid);
                // Only success has an action, destroying the helper; navigation comes from the
                // server flow in bindDevice.
                bleBindDeviceHelper.setBindDeviceListener(new BindDeviceListener() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onBindSuccess(String SN, String Mac) {
                        bleBindDeviceHelper.destory();

                    }
                });
                bleBindDeviceHelper.start();
                // Armed after start so the runnable finds a non-null helper; bindDevice then runs
                // alongside the Bluetooth session.
                handler.postDelayed(bleBindOvertimeRunnable, BindOvertime);
                bindDevice();
                break;

        }
    }

    private void startLoadingAnimation() {
        // One full turn around the view's centre every 500 ms, repeating until
        // stopLoadingAnimation clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        iv_loading.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation() {
        iv_loading.clearAnimation();
    }

    private void bindFailed() {//绑定 失败
        // Clearing every callback also cancels the timeout, so a failure reported by the request
        // is not followed by a second failure screen when the minute ends.
        this.handler.removeCallbacksAndMessages(null);
        startActivityFinish(BindFailedActivity.class);
    }

    private void bindDevice() {
        Map<String, String> params = new HashMap<>();
        // A non-empty test code replaces the uid-derived one for this request only; the password
        // given to the helper in initData keeps the original prefix.
        if (!TextUtils.isEmpty(MConfig.Test_CLZ)) {
            clz = MConfig.Test_CLZ;
        }
        params.put("clz", clz);
        params.put("binding_mode", "1");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/binding-dev", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                BaseObjJson<BindDeviceInfo> baseObjJson = GsonUtils.fromJson(response, new TypeToken<BaseObjJson<BindDeviceInfo>>() {
                }.getType());
                BindDeviceInfo bindDeviceInfo = baseObjJson.data;
                // A response without data counts as a failed binding.
                if (bindDeviceInfo == null) {
                    bleBindDeviceHelper.destory();
                    BLEBindDeviceActivity.this.bindFailed();
                    return;
                }
                // Looks up full device details by the devuserid the server returned; get() starts
                // the lookup after the callback is set.
                DeviceInfoGetHelper deviceInfoGetHelper = new DeviceInfoGetHelper(bindDeviceInfo.devuserid);
                deviceInfoGetHelper.setDeviceInfoCallBack(new DeviceInfoGetHelper.DeviceInfoCallBack() {
                    @Override
                    public void onGet(DeviceInfo deviceInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoadingAnimation();
                            }
                        });
                        // Closes other activities through ActivityStackManager, passing
                        // MainActivity, before opening the device screen with the fetched info.
                        ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);
                        Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                        intent.putExtra("DeviceInfo", deviceInfo);
                        startActivityFinish(intent);
                    }

                    @Override
                    public void failed(int status) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoadingAnimation();
                                bleBindDeviceHelper.destory();
                                BLEBindDeviceActivity.this.bindFailed();
                            }
                        });
                    }
                }).get();
            }

            @Override
            public void onFailure(Exception e) {
                // Transport errors and a missing network end like an empty response: helper
                // destroyed, failure screen shown.
                bleBindDeviceHelper.destory();
                BLEBindDeviceActivity.this.bindFailed();
            }

            @Override
            public void noNetwork() {
                bleBindDeviceHelper.destory();
                BLEBindDeviceActivity.this.bindFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_bind_device;
    }

}
