/*
 * Lets the user pick a Wi‑Fi network from a scan and enter its password before moving on to the
 * soft‑AP step. initView builds the spinner adapter and the MyWifiManager and registers with
 * EventBus, then initData starts the first scan. Each scan result is filtered, copied into the
 * spinner, and the network the phone is connected to is preselected. The saved record for the
 * selected network is looked up in WifiPwdDB and held in wifiPwdInfo; the scan callback and
 * onItemSelected both overwrite it, and the next button reads it. On next, the password is saved
 * back to WifiPwdDB and sent with the SSID to SoftApStartActivity.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.WifiPwdInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.database.WifiPwdDB;
import com.calrevan.app.event.ShowWifiPwdEvent;
import com.calrevan.app.ui.activity.binddevice.softap.SoftApStartActivity;
import com.calrevan.app.ui.adapter.WiFiSpinnerAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.wifi.MyWifiManager;
import com.calrevan.widget.view.PasswordEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectWiFiActivity2 extends MyActivity implements MyWifiManager.WiFiListener , AdapterView.OnItemSelectedListener {

    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.layout_scanning)
    LinearLayout layout_scanning;
    @BindView(R.id.progress_scanning)
    ProgressBar progress_scanning;

    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.et_password)
    PasswordEditText et_password;

    MyWifiManager myWifiManager;
    WiFiSpinnerAdapter adapter;

    /**
     * Record for the selected network. It stays null until a scan result or a spinner selection
     * sets it, and each new selection replaces it rather than merging into it.
     */
    private WifiPwdInfo wifiPwdInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_wifi2;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is created in initView, so this call depends on initView having run first.
        myWifiManager.destory();
        if( EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarDark();
        setTitleBarTransparent();
        setStatusBarWhite();

        adapter = new WiFiSpinnerAdapter(this);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // Created after the adapter because scan results are pushed into that adapter from
        // onScanResult.
        myWifiManager = new MyWifiManager(this);
        myWifiManager.setWiFiListener(this);

        // Registered once here and unregistered in onDestroy; the registration is needed for
        // onShowWifiPwdEvent.
        if( ! EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().register(this);

        et_password.showPwd();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // Starts the first scan; the results come back through onScanResult.
        myWifiManager.startScan();
    }


    /**
     * Runs on the main thread for each ShowWifiPwdEvent and applies showPwd to the password field
     * again, just as initView does at start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWifiPwdEvent(ShowWifiPwdEvent event) {
        et_password.showPwd();
    }


    @Override
    @OnClick({R.id.layout_scanning, R.id.btn_next})
    public void onClick(View v) {
        // Drops taps that come too soon after the last one, on top of the debouncing the view
        // binding already does.
        if( MyUtils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.layout_scanning:{
                // The progress bar stays visible until onScanResult hides it on the UI thread.
                progress_scanning.setVisibility(View.VISIBLE);
                myWifiManager.startScan();
                break;
            }
            case R.id.btn_next: {
                String pwd = et_password.getText().toString();
                // The password is checked before the selection, so when both are missing the user
                // sees the password hint first.
                if (TextUtils.isEmpty(pwd)) {
                    MyToastUtils.show(getString(R.string.common_password_input_hint));
                    return;
                }
                if( wifiPwdInfo == null ) {
                    MyToastUtils.show("请选择工作WIFI");
                    return;
                }
                next(wifiPwdInfo.ssid, pwd);
                break;
            }
        }
    }

    private void next(String ssid, String pswd){
        // Stores the typed password in the selected record and saves it, so findBySSID refills it
        // the next time this SSID is chosen.
        wifiPwdInfo.pwd = pswd;
        new WifiPwdDB().insertOrUpdate(wifiPwdInfo);

        // The credentials are passed to SoftApStartActivity as the extras "password" and "SSID".
        Intent intent = new Intent(getActivity(), SoftApStartActivity.class);
        intent.putExtra("password", pswd );
        intent.putExtra("SSID", ssid );
        startActivity(intent);
    }


    @Override
    public void onScanResult(final List<ScanResult> _results) {

        //进行过滤
        List<ScanResult> results = _results;
        if( results != null){
            List<ScanResult> rmList = new ArrayList<>();
            for (ScanResult scanResult : results){
                String ssid = scanResult.SSID;
                // Removes blank SSIDs, SSIDs with Chinese characters and the device's own
                // "calrevan-softap" hotspot. This edits the list the manager passed in.
                if( ssid == null || TextUtils.isEmpty(ssid.trim()) || MyUtils.isContainChinese(ssid) || ssid.equals("calrevan-softap")){
                    rmList.add(scanResult);
                    continue;
                }
            }
            results.removeAll(rmList);
        }

        // A null input becomes an empty list, so the UI block below only hides the progress bar
        // and leaves the spinner's old items in place.
        if (results == null) {
            results = new ArrayList<>();
        }

        // Copied into a separate list, which is the one handed to the adapter.
        List<ScanResult> newDatas = new ArrayList<>(results);

        // Picks the index of the connected network and defaults to 0. With filtered SSIDs [A, B,
        // C] and B connected, selectPosition is 1. With no connection (null) or with D connected,
        // it stays 0 and A is preselected.
        String ssid = myWifiManager.getConnectedWifiSSID();
        int selectPosition = 0;
        int count = newDatas.size();
        ViseLog.e(" onScan Wif Result:" + count );
        ScanResult selectScanResult = null;
        for (int i = 0; i < count; i++) {
            ScanResult scanResult = newDatas.get(i);
            if( ssid == null )
                break;
            if( scanResult.SSID.equals(ssid)){
                selectPosition = i;
                break;
            }
        }
        // Guarded so that get is never called on an empty list.
        if( count > 0 )
            selectScanResult = newDatas.get(selectPosition);

        int finalSelectedPosition = selectPosition;
        ScanResult finalSelectScanResult = selectScanResult;
        // Posts the view and database work to the main thread, whatever thread this callback
        // arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_scanning.setVisibility(View.GONE);
                if (newDatas != null && !newDatas.isEmpty()) {
                    adapter.setData(newDatas);

                    // Changing the selection can also reach onItemSelected, which repeats the same
                    // record lookup. The lookup here fills the field right away.
                    spinner.setSelection(finalSelectedPosition);
                    if( finalSelectScanResult != null ){
                        wifiPwdInfo = new WifiPwdDB().findBySSID(finalSelectScanResult.SSID);
                        if( wifiPwdInfo == null ){
                            wifiPwdInfo = new WifiPwdInfo();
                        }
                        wifiPwdInfo.ssid = finalSelectScanResult.SSID;
                        et_password.setText(wifiPwdInfo.pwd);
                    }
                    ViseLog.e("------- setSelection:" + finalSelectedPosition);
                    // The first non-empty scan only preselects an item. Later ones, such as a
                    // manual rescan, open the dropdown so the user can pick from the fresh list.
                    if( ! isFirstScan ) {
                        spinner.performClick();
                    }
                    // Cleared only when a non-empty result arrives, so an empty first scan does
                    // not count as the first scan.
                    isFirstScan = false;
                }
            }
        });
    }

    @Override
    public void onWiFiConnected(WifiInfo wifiInfo) {

    }
    /**
     * Stays true until the first non-empty scan result is shown. It is read and written only
     * inside onScanResult's Runnable.
     */
    boolean isFirstScan = true;

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
        // Enabled here because wifiPwdInfo is set just below.
        btn_next.setEnabled(true);
        ScanResult scanResult = adapter.getItem(position);
        ViseLog.e(" ---- onItemSelected:[" + scanResult.SSID + "]  position:"+ position);
        // Replaces any earlier record. If this SSID has no saved record, a new one is made, and
        // the field shows whatever pwd that record holds.
        wifiPwdInfo = new WifiPwdDB().findBySSID(scanResult.SSID);
        ViseLog.e(wifiPwdInfo);
        if( wifiPwdInfo == null ){
            wifiPwdInfo = new WifiPwdInfo();
        }
        wifiPwdInfo.ssid = scanResult.SSID;

        et_password.setText(wifiPwdInfo.pwd);
    }

    /**
     * Nothing is cleared here, so wifiPwdInfo keeps the network that was picked last.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
