/*
 * Lets the user confirm the phone's current Wi-Fi network and enter its password before device
 * provisioning. On every resume and every connection callback from MyWifiManager, updateWifiState
 * re-reads the connected network, sets rightWifi, and shows either the SSID or a button that opens
 * the system Wi-Fi settings. The next button forwards SSID, password and BSSID to the Wi-Fi or BLE
 * binding screen, chosen by the BindType_WiFi extra; for BLE it also forwards the BLE_Device
 * extra. myWifiManager is created in initView and released in onDestroy.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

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

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.WiFiSpinnerAdapter;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.wifi.MyWifiManager;
import com.zenlavex.widget.view.PasswordEditText;

import java.util.List;

public class SelectWiFiActivity extends AdapterHeightActivity implements MyWifiManager.WiFiListener {
    @BindView(R.id.tv_ssid)
    TextView tv_ssid;
    @BindView(R.id.btn_wifi_setting)
    Button btn_wifi_setting;
    @BindView(R.id.et_password)
    PasswordEditText et_password;
    WiFiSpinnerAdapter adapter;
    //页面传递进来的参数, BLE配网or wifi配网
    boolean bindType_wifi;
    MyWifiManager myWifiManager;
    /**
     * True only when a network is connected, its info is available, and it is 2.4 GHz or the band
     * check is turned off; the next button does nothing while this is false.
     */
    boolean rightWifi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_wifi;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myWifiManager.destory();
    }

    @Override
    protected void initView() {
        adapter = new WiFiSpinnerAdapter(this);
        myWifiManager = new MyWifiManager(this);
        myWifiManager.setWiFiListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWifiState();
    }

    private void updateWifiState() {
        String currentSSID = myWifiManager.getConnectedWifiSSID();
        WifiInfo wifiInfo = myWifiManager.getConnectedWifiInfo();
        // With no connection info the band counts as not 2.4 GHz, and the branch below treats the
        // state as wrong anyway.
        boolean is24GHz = wifiInfo != null && MyUtils.is24GHz(wifiInfo.getFrequency());
        // With Check24GWifi off, any band is accepted.
        if (!MConfig.Check24GWifi) {
            is24GHz = true;
        }
        // currentSSID must be non-null here, because equals is called on it; WIFI_SSID_NONE marks
        // the no-network case.
        if (currentSSID.equals(MConfig.WIFI_SSID_NONE) || wifiInfo == null || (!is24GHz)) {
            rightWifi = false;
            tv_ssid.setVisibility(View.GONE);
            btn_wifi_setting.setVisibility(View.VISIBLE);
        } else {
            tv_ssid.setText(currentSSID);
            rightWifi = true;
            tv_ssid.setVisibility(View.VISIBLE);
            btn_wifi_setting.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // When the extra is absent, the default of true selects Wi-Fi provisioning.
        bindType_wifi = getIntent().getBooleanExtra("BindType_WiFi", true);
        myWifiManager.startScan();
    }


    @OnClick({
            R.id.btn_next,
            R.id.btn_wifi_setting
    })
    @Override
    public void onClick(View v) {
        // Repeated taps arriving too quickly are dropped before any handling.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_next:

                String pwd = et_password.getText().toString();
                // An empty password stops the flow with a toast, so a network without a password
                // cannot go on.
                if (TextUtils.isEmpty(pwd)) {
                    MyToastUtils.show(getString(R.string.common_password_input_hint));
                    return;
                }

                // SSID and BSSID are read again at tap time rather than taken from the last
                // update; if the network is wrong, the tap does nothing at all.
                if (rightWifi) {
                    next(myWifiManager.getConnectedWifiSSID(), pwd, myWifiManager.getConnectedWifiInfo().getBSSID());
                }
                break;
            case R.id.btn_wifi_setting:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);  //系统的WIFI选择界面
                startActivity(intent);
                break;
        }
    }

    private void next(String ssid, String pwd, String bssid) {
        Intent intent = null;
        if (bindType_wifi) {
            intent = new Intent(getActivity(), WifiBindDeviceActivity.class);
        } else {
            intent = new Intent(getActivity(), BLEBindDeviceActivity.class);
            // The BLE device is whatever the previous screen put in this activity's intent; if it
            // is absent, null is forwarded.
            BLEScanResult bleScanResult = (BLEScanResult) getIntent().getParcelableExtra("BLE_Device");
            intent.putExtra("BLE_Device", bleScanResult);
        }
        intent.putExtra("password", pwd);
        intent.putExtra("SSID", ssid);
        intent.putExtra("BSSID", bssid);
        startActivity(intent);
    }

    /**
     * Scan results are delivered but not used on this screen.
     */
    @Override
    public void onScanResult(List<ScanResult> scanResults) {

    }

    /**
     * A new connection can make a previously wrong network valid, so the display and rightWifi are
     * refreshed.
     */
    @Override
    public void onWiFiConnected(WifiInfo wifiInfo) {
        //更新wifi的信息
        updateWifiState();
    }
}
