/*
 * Collects the Wi-Fi network and password a device will be provisioned with. Each resume and each
 * connection callback from MyWifiManager re-reads the connected network. The network is accepted
 * only if one is connected and, when the 2.4G check is on, not on 5GHz; the password saved for
 * that SSID is then filled in. The next button saves the password and opens WifiBindDeviceActivity
 * with password, SSID and BSSID, and a ShowWifiPwdEvent from the failure screen makes the password
 * visible.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.WifiPwdInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.WifiPwdDB;
import com.calrevan.app.event.ShowWifiPwdEvent;
import com.calrevan.app.ui.adapter.WiFiSpinnerAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.wifi.MyWifiManager;
import com.calrevan.widget.view.PasswordEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectWiFiActivity extends MyActivity implements MyWifiManager.WiFiListener {

    /**
     * Set only by updateWifiState; when true, wifiPwdInfo has been assigned for the current SSID,
     * which next relies on.
     */
    boolean rightWifi;
    boolean bindType_wifi;

    WiFiSpinnerAdapter adapter;
    @BindView(R.id.et_password)
    PasswordEditText et_password;
    @BindView(R.id.tv_ssid)
    TextView tv_ssid;
    @BindView(R.id.btn_wifi_setting)
    Button btn_wifi_setting;
    private WifiPwdInfo wifiPwdInfo;

    MyWifiManager myWifiManager;

    @Override
    protected void onResume() {
        super.onResume();
        updateWifiState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Wi-Fi manager created in initView and leaves EventBus so the failure screen's
        // event no longer reaches this closed screen.
        myWifiManager.destory();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        adapter = new WiFiSpinnerAdapter(this);

        AlphaHelper.setPressAlpha(btn_wifi_setting);

        myWifiManager = new MyWifiManager(this);
        myWifiManager.setWiFiListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void updateWifiState() {
        String ssid = myWifiManager.getConnectedWifiSSID();
        WifiInfo info = myWifiManager.getConnectedWifiInfo();
        ViseLog.e(" wifi freq：" + (info == null ? "none" : String.valueOf(info.getFrequency())));
        // Stays false without connection info, so the band alone never blocks that case; the null
        // is caught below.
        boolean is5g = info != null && MyUtils.is5GHz(info.getFrequency());

        boolean allowConfig = true;//如果检查wifi频率 且 当前是 5g，wifi那么不允许
        if (MConfig.Check24GWifi) {
            allowConfig = !is5g;
        }
        // Any of three conditions rejects the network: the manager's no-SSID marker, no connection
        // info, or 5GHz while the check is on.
        if (ssid.equals(MConfig.WIFI_SSID_NONE) || info == null || !allowConfig) {
            rightWifi = false;
            tv_ssid.setText("请连接2.4G Wi-Fi");
        } else {
            tv_ssid.setText(ssid);
            rightWifi = true;
            tv_ssid.setVisibility(View.VISIBLE);
            // Loads the password last saved for this SSID; a new WifiPwdInfo is used when none
            // exists, so next always has an object to update.
            wifiPwdInfo = new WifiPwdDB().findBySSID(ssid);
            if (wifiPwdInfo == null) {
                wifiPwdInfo = new WifiPwdInfo();
            }
            et_password.setText(wifiPwdInfo.pwd);
        }
    }

    @Override
    protected void initData() {
        bindType_wifi = getIntent().getBooleanExtra("BindType_WiFi", true);
    }

    /**
     * Delivered on the main thread, so the password field can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWifiPwdEvent(ShowWifiPwdEvent showWifiPwdEvent) {
        et_password.showPwd();
    }

    @Override
    @OnClick({R.id.btn_wifi_setting, R.id.btn_next})
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_wifi_setting:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                String pwd = et_password.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    MyToastUtils.show(getString(R.string.common_password_input_hint));
                    return;
                }
                if (rightWifi) {
                    // SSID and BSSID are re-read at tap time rather than taken from the last state
                    // update.
                    next(myWifiManager.getConnectedWifiSSID(), pwd, myWifiManager.getConnectedWifiInfo().getBSSID());
                } else {
                    MyToastUtils.show(getString(R.string.common_wifi_input_hint));
                }
                break;
        }
    }

    private void next(String ssid, String pwd, String bssid) {//下一步 去配网 设备
        wifiPwdInfo.pwd = pwd;
        wifiPwdInfo.ssid = ssid;
        // Saved before leaving so the password is prefilled the next time this SSID is connected.
        new WifiPwdDB().insertOrUpdate(wifiPwdInfo);

        Intent intent = new Intent(getActivity(), WifiBindDeviceActivity.class);
        // The same extra keys are read by BLEBindDeviceActivity's initData.
        intent.putExtra("password", pwd);
        intent.putExtra("SSID", ssid);
        intent.putExtra("BSSID", bssid);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_wifi;
    }

    @Override
    public void onScanResult(List<ScanResult> list) {

    }

    @Override
    public void onWiFiConnected(WifiInfo info) {
        updateWifiState();
    }
}
