/*
 * Gate screen that checks four conditions: Bluetooth on, Wi-Fi on, location permission granted and
 * location service on. Each button opens the matching settings page or permission request and is
 * enabled only while its condition is unmet. onResume re-checks every time the user returns. Once
 * all four hold, it finishes with RESULT_OK, which MainActivity.addDevice waits for before opening
 * Wi-Fi selection.
 */
package com.zenlavex.rocket.ui.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.AppStateMonitor;
import com.zenlavex.rocket.utils.MyUtils;

import java.util.List;

public class PermissionRequestActivity extends AdapterHeightActivity {

    @BindView(R.id.btn_wifi)
    Button btn_wifi;
    @BindView(R.id.btn_bluetooth)
    Button btn_bluetooth;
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
        getStatusBarConfig().statusBarColorInt(536883).init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean bluetoothEnable = AppStateMonitor.getInstance().isBluetoothEnabled();
        boolean wifiEnable = AppStateMonitor.getInstance().isWiFiEnabled();
        boolean locatePermission = AppStateMonitor.getInstance().hasLocationPermission();
        boolean locateService = AppStateMonitor.getInstance().isLocationServiceEnable();
        // Each button is enabled only while its condition is missing, so conditions already met
        // cannot be tapped.
        btn_bluetooth.setEnabled(!bluetoothEnable);
        btn_wifi.setEnabled(!wifiEnable);
        btn_locate_permission.setEnabled(!locatePermission);
        btn_locate_service.setEnabled(!locateService);

        boolean allGranted = false;
        // RESULT_OK is set only when all four checks pass; otherwise the screen stays open for the
        // user to fix the rest.
        if (bluetoothEnable && wifiEnable && locatePermission && locateService) {
            allGranted = true;
        }
        if (allGranted) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    @OnClick({R.id.btn_wifi, R.id.btn_locate_permission, R.id.btn_bluetooth, R.id.btn_locate_service, R.id.btn_exit})
    public void onClick(View view) {
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_wifi: {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
            }
            break;
            case R.id.btn_bluetooth: {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
            break;
            case R.id.btn_locate_permission:
                // Requests the location permission group. A grant only logs, and the buttons are
                // refreshed by the next onResume. A permanent denial opens the app's system
                // details page.
                PermissionUtils.permission("android.permission-group.LOCATION").callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.e(" onGranted location");
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                            LogUtils.e("location被永久禁止");
                            PermissionUtils.launchAppDetailsSettings();
                        } else {
                            LogUtils.e(" location被禁止");
                        }
                    }
                }).request();
                break;
            case R.id.btn_locate_service: {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }

            break;

            case R.id.btn_exit:
                // Finishing here sets no result, so the caller receives RESULT_CANCELED and does
                // not continue binding.
                finish();
                break;
        }
    }

}
