/*
 * Shows the instructions for joining the device's own Wi-Fi hotspot and highlights the hotspot
 * name inside the tip text. It also sends the user to the system Wi-Fi settings to connect. The
 * caller's network name and password are read in initData and held until onResume. On each return
 * to the screen, onResume checks the network currently connected. Once that matches TargetSSID, it
 * forwards both values to SoftApProvisioningActivity. The Wi-Fi manager is created in initView and
 * released in onDestroy.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.wifi.MyWifiManager;

import java.util.List;

/**
 * @description 热点绑定配网提示
 */ 
public class SoftApTipActivity extends MyActivity implements  MyWifiManager.WiFiListener{
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;

    //设备热点的SSID
    private final String TargetSSID = "calrevan-softap";
    /**
     * onResume and onDestroy both dereference this, so initView must have assigned it before
     * either runs.
     */
    MyWifiManager myWifiManager;

    /**
     * The user's Wi-Fi name and password from the caller, passed unchanged to the provisioning
     * screen.
     */
    private String ssid,pwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_softap_tip;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myWifiManager.destory();
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();

        setTitleBarDark();
        setTitleBarTransparent();
        setStatusBarWhite();

        String txt2 = tv_tip2.getText().toString();
        SpannableString ss = new SpannableString(txt2);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // Colours from the first occurrence of the hotspot name to its end; for the 15-character
        // name found at index 10, the span covers 10 up to 25.
        int start_index = txt2.indexOf(TargetSSID);
        ss.setSpan(span,start_index,start_index+TargetSSID.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip2.setText(ss);

        myWifiManager = new MyWifiManager(this);
        myWifiManager.setWiFiListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Runs on every return to this screen, which is how a connection made in system settings
        // gets noticed; the local ssid is the connected network and hides the field holding the
        // user's network name.
        WifiInfo wifiInfo = myWifiManager.getConnectedWifiInfo();
        String ssid = myWifiManager.getConnectedWifiSSID();

        // Only an exact match with the hotspot name moves on; any other network, or none, leaves
        // the user here.
        if(wifiInfo!=null && !TextUtils.isEmpty(ssid) && !ssid.equals(MConfig.WIFI_SSID_NONE) && ssid.equals(TargetSSID)){
            Intent intent = new Intent(SoftApTipActivity.this,SoftApProvisioningActivity.class);

            intent.putExtra("password",pwd);
            intent.putExtra("SSID",this.ssid);

            startActivityFinish(intent);
        }
    }

    /**
     * 连接WIFI
     */
    @Override
    @OnClick({R.id.btn_connect_wifi})
    public void onClick(View v) {
        if(MyUtils.isFastClick()){
            return;
        }

        if(v.getId()==R.id.btn_connect_wifi){
            // The user joins the hotspot manually; the outcome is picked up by onResume when they
            // come back.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    @Override
    protected void initData() {
        // Either extra may be null if the caller omitted it; both are forwarded as-is.
        this.ssid = getIntent().getStringExtra("SSID");
        this.pwd = getIntent().getStringExtra("password");
        ViseLog.e(" --- ssid:["+this.ssid+"]");
    }

    /**
     * Wi-Fi callbacks are unused; the connection is checked by polling in onResume instead.
     */
    @Override
    public void onWiFiConnected(WifiInfo wifiInfo) {

    }

    @Override
    public void onScanResult(List<ScanResult> scanResultList) {

    }
}
