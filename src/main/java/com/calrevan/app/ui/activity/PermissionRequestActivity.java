/*
 * Guides the user to turn on Bluetooth, Wi-Fi, location permission and location service, and
 * returns RESULT_OK once the required ones are on. Each time the screen resumes, including on
 * return from a settings page, onResume queries AppStateMonitor for all four states. It then
 * enables only the buttons whose setting is still off. The buttons open the matching system
 * settings page or request location permission, while the exit button closes the screen without
 * setting a result.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.MyUtils;

import java.util.List;

public class PermissionRequestActivity extends MyActivity {

    @BindView(R.id.btn_bluetooth)
    Button btn_bluetooth;
    @BindView(R.id.btn_wifi)
    Button btn_wifi;
    @BindView(R.id.btn_locate_permission)
    Button btn_locate_permission;
    @BindView(R.id.btn_locate_service)
    Button btn_locate_service;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_permission;
    }

    @Override
    protected void initView() {
        //设置共同沉浸式样式
        getStatusBarConfig().statusBarColorInt(0x83133).init();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The states are rechecked on every resume because the user changes them in other screens
        // and then comes back here.
        boolean isEnableBluetooth = AppStateMonitor.getInstance().isBluetoothEnabled();
        boolean isEnableWiFi = AppStateMonitor.getInstance().isWiFiEnabled();
        boolean hasLoacPermission = AppStateMonitor.getInstance().hasLocationPermission();
        boolean isEnableLocateService = AppStateMonitor.getInstance().isLocationServiceEnable();

        // A button is disabled once its setting is already on, so only the missing settings stay
        // clickable.
        btn_bluetooth.setEnabled(!isEnableBluetooth);
        btn_wifi.setEnabled(!isEnableWiFi);
        btn_locate_permission.setEnabled(!hasLoacPermission);
        btn_locate_service.setEnabled(!isEnableLocateService);

        // Bluetooth is not part of this check. With Wi-Fi, location permission and location
        // service all on, the screen finishes with RESULT_OK even if Bluetooth is off.
        if(isEnableWiFi && hasLoacPermission && isEnableLocateService){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    @OnClick({R.id.btn_bluetooth,R.id.btn_wifi,R.id.btn_locate_permission,R.id.btn_locate_service,R.id.btn_exit})
    public void onClick(View view) {
        // Taps that MyUtils.isFastClick reports as too quick are dropped, so a settings page or
        // permission request is not started twice.
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (view.getId()){
            case R.id.btn_bluetooth:
                Intent intent1 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent1);
                break;
            case R.id.btn_wifi:
                Intent intent2 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent2);
                break;
            case R.id.btn_locate_permission:
                // The callbacks only log the outcome; the button states change only when onResume
                // runs again.
                PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.e(" onGranted location");
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // When permissions are denied forever, the system dialog can no longer
                        // appear, so the app details settings page is opened instead.
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e("location被永久禁止");
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" location被禁止");
                        }
                    }
                }).request();
                break;
            case R.id.btn_locate_service:
                Intent intent3 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent3);
                break;
            case R.id.btn_exit:
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
                break;
        }

    }
}
