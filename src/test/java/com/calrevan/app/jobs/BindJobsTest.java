package com.calrevan.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.PermissionRequestActivity;
import com.calrevan.app.ui.activity.binddevice.BLEBindDeviceActivity;
import com.calrevan.app.ui.activity.binddevice.BindFailedActivity;
import com.calrevan.app.ui.activity.binddevice.QuickBindActivity;
import com.calrevan.app.ui.activity.binddevice.SelectWiFiActivity;
import com.calrevan.app.ui.activity.binddevice.SelectWiFiActivity2;
import com.calrevan.app.ui.activity.binddevice.WifiBindDeviceActivity;
import com.calrevan.app.ui.activity.binddevice.softap.SoftApProvisioningActivity;
import com.calrevan.app.ui.activity.binddevice.softap.SoftApStartActivity;
import com.calrevan.app.ui.activity.binddevice.softap.SoftApTipActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.standin.WifiDevice;
import com.espressif.iot.esptouch.EsptouchTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-33: adding a device (SoftAP, quick code, SmartConfig, BLE). */
public class BindJobsTest extends AppTestSupport {
    private static int counter;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private int uid;

    @Before
    public void account() {
        uid = loginNewAccount(String.format("1377207%04d", ++counter));
    }

    /** A tap after the user's pause: the app drops taps closer than 500 ms together. */
    private static void press(Activity activity, int id) {
        idle(500);
        tap(activity, id);
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : opened) c.get().finish();
        sleep(100); // replies already under way land before the views go
        idle(1100);
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        EsptouchTask.setDeviceResponder(null);
        EsptouchTask.setTimeoutMillis(0);
    }

    /** The phone's Wi-Fi (the host's part): networks in range and the one it is connected to. */
    private static void wifi(String connected, int frequency, String... inRange) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : inRange) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.BSSID = "aa:bb:cc:dd:ee:0" + results.size();
            r.frequency = 2412;
            results.add(r);
        }
        shadowOf(wm).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setFrequency(frequency);
        shadowOf(wm).setConnectionInfo(info);
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    private <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), holder[0].getComponent().getClassName());
        return start(expected, holder[0]).get();
    }

    /** The app's start, logged in with no device: the device list. */
    private MainActivity home() {
        MySPUtils.getInstance().saveGuideHasShown(true);
        MainActivity main = startNext(start(LaunchActivity.class, null).get(), MainActivity.class);
        String token = MyApp.getInstance().accountInfo.token;
        waitUntil(() -> main.deviceListAdapter.getData() != null && token.equals(server.lastRequest("user-dev/list").token));
        sleep(100);
        idle(1100);
        return main;
    }

    private static void leftIcon(Activity activity) {
        ((android.view.ViewGroup) ((com.calrevan.app.common.MyActivity) activity).getTitleBar()).getChildAt(0).performClick();
    }

    /** Home → add → "new device" → the Wi-Fi choice with the home network picked and the password typed. */
    private SelectWiFiActivity2 chooseHomeWifi(String pwd) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi("Home", 2412, "Home", "Office");
        MainActivity main = home();
        press(main, R.id.btn_add_empty);
        waitForDialog().findViewById(R.id.btn_new).performClick();
        SelectWiFiActivity2 select = startNext(main, SelectWiFiActivity2.class);
        idle(100);
        if (pwd != null) type(select, R.id.et_password, pwd);
        return select;
    }

    @Test
    public void job26_addDeviceChoice() {
        MainActivity main = home();
        leftIcon(main);
        waitForDialog().findViewById(R.id.btn_code).performClick();
        assertEquals(QuickBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job27_precheckReturnsOkOnceLocationIsAllowed() {
        wifi("Home", 2412, "Home");
        MainActivity main = home();
        press(main, R.id.btn_add_device);
        waitForDialog().findViewById(R.id.btn_new).performClick();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), check.getComponent().getClassName());
        ActivityController<PermissionRequestActivity> c = start(PermissionRequestActivity.class, check);
        PermissionRequestActivity pre = c.get();
        assertTrue(pre.findViewById(R.id.btn_locate_permission).isEnabled());
        assertFalse(pre.findViewById(R.id.btn_wifi).isEnabled());

        // the user allows location in the system settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.pause().resume();
        assertTrue(pre.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());
        shadowOf(main).receiveResult(check, Activity.RESULT_OK, null);
        assertEquals(SelectWiFiActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rule_precheckOpensOnAPhoneWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        wifi("Home", 2412, "Home");
        MainActivity main = home();
        press(main, R.id.btn_add_device);
        waitForDialog().findViewById(R.id.btn_new).performClick();
        PermissionRequestActivity pre = start(PermissionRequestActivity.class, shadowOf(main).getNextStartedActivity()).get();
        assertTrue(pre.findViewById(R.id.btn_locate_permission).isEnabled());
    }

    @Test
    public void ssidFilteringAndRememberedPassword() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifi("Office", 2412, "Home", " ", "家里", "calrevan-softap", "Office");
        SelectWiFiActivity2 select = start(SelectWiFiActivity2.class, new Intent()).get();
        idle(100);
        Spinner spinner = select.findViewById(R.id.spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Office", ((ScanResult) spinner.getSelectedItem()).SSID);
        type(select, R.id.et_password, "office-pw");
        press(select, R.id.btn_next);
        startNext(select, SoftApStartActivity.class);

        SelectWiFiActivity2 again = start(SelectWiFiActivity2.class, new Intent()).get();
        idle(100);
        assertEquals("office-pw", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void job28_softApProvisioningBindsAndOpensTheDevice() {
        SelectWiFiActivity2 select = chooseHomeWifi("home-pw");
        press(select, R.id.btn_next);
        SoftApStartActivity consent = startNext(select, SoftApStartActivity.class);
        ((CheckBox) consent.findViewById(R.id.checkbox)).setChecked(true);
        press(consent, R.id.btn_next);
        ActivityController<SoftApTipActivity> tipC = start(SoftApTipActivity.class, nextIntent(consent, SoftApTipActivity.class));
        press(tipC.get(), R.id.btn_connect_wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tipC.get()).getNextStartedActivity().getAction());
        // in the system settings the phone joins the device's access point, then returns
        wifi("calrevan-softap", 2412);
        tipC.pause().resume();
        SoftApProvisioningActivity prov = startNext(tipC.get(), SoftApProvisioningActivity.class);
        // the delay is left empty: once the device has answered, the screen fills in 30 (on the
        // main thread, as Android requires of views) and counts down from it
        Object before = server.lastRequest("softap/prov-config");
        EditText delay = prov.findViewById(R.id.edit_delay);
        List<Thread> writers = new ArrayList<>();
        delay.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { writers.add(Thread.currentThread()); }
            @Override public void afterTextChanged(Editable s) { }
        });
        TextView log = prov.findViewById(R.id.tv_log);
        waitUntil(() -> log.getText().toString().startsWith("29"));
        assertEquals("30", delay.getText().toString());
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), writers);
        idle(29000);
        waitUntil(() -> server.lastRequest("softap/prov-config") != before
                && server.lastRequest("softap/prov-config").bodyText().matches("(?s).*(apply_config|get_status).*"));

        // the device joins the home network; the phone goes back to it too
        wifi("Home", 2412);
        ConnectivityManager cm = (ConnectivityManager) prov.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cb.onAvailable(ShadowNetwork.newInstance(7));
        }
        idle(1000);
        DeviceInfo bound = (DeviceInfo) nextIntent(prov, DeviceMainActivity.class).getSerializableExtra("DeviceInfo");
        assertEquals("1", server.lastRequest("user-dev/binding-dev").param("binding_mode"));
        assertEquals("Home", server.device(bound.device_pid).ssid);
        assertEquals("home-pw", server.device(bound.device_pid).passphrase);
    }

    private static Intent nextIntent(Activity from, Class<?> expected) {
        Intent[] holder = new Intent[1];
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), holder[0].getComponent().getClassName());
        return holder[0];
    }

    @Test
    public void job29_failedProbeThenRetryShowsThePassword() {
        SelectWiFiActivity2 select = chooseHomeWifi("home-pw");
        EditText pwd = select.findViewById(R.id.et_password);
        server.setNextCode("softap/proto-ver", -1);
        SoftApProvisioningActivity prov = start(SoftApProvisioningActivity.class,
                new Intent().putExtra("SSID", "Home").putExtra("password", "home-pw")).get();
        idle(3000);
        BindFailedActivity failed = startNext(prov, BindFailedActivity.class);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        press(failed, R.id.btn_next);
        assertTrue(failed.isFinishing());
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void provisioningTimesOutWhenThePhoneNeverLeavesTheDevice() {
        wifi("calrevan-softap", 2412);
        SoftApProvisioningActivity prov = start(SoftApProvisioningActivity.class,
                new Intent().putExtra("SSID", "Home").putExtra("password", "home-pw")).get();
        idle(3000);
        waitUntil(() -> ((android.widget.TextView) prov.findViewById(R.id.tv_tip2)).getText().toString().contains("向设备发送信息成功"));
        prov.onBackPressed();
        assertFalse(prov.isFinishing());
        assertNull(shadowOf(prov).getNextStartedActivity());
        idle(97000);
        startNext(prov, BindFailedActivity.class);
    }

    @Test
    public void job30_changeWifiFromTheRowSwipeMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // with two devices the app's start lands on the device list
        server.bindDevice(uid, server.addDevice());
        server.bindDevice(uid, server.addDevice());
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_change_wifi).performClick();
        assertEquals(SelectWiFiActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job31_quickBindWithAnotherAccountsCode() throws Exception {
        int owner = server.addAccount(String.format("1377208%04d", counter), "pass1234");
        String pid = server.addDevice();
        String devuserid = server.bindDevice(owner, pid);
        String code = shareCode(owner, devuserid);
        MainActivity main = home();
        press(main, R.id.btn_add_empty);
        waitForDialog().findViewById(R.id.btn_code).performClick();
        QuickBindActivity quick = startNext(main, QuickBindActivity.class);
        type(quick, R.id.et_code, code);
        MainActivity back = startNext(quick, MainActivity.class);
        assertEquals(code, server.lastRequest("user-dev/binding-dev-bycode").param("binding_code"));
        waitUntil(() -> back.deviceListAdapter.getData() != null && back.deviceListAdapter.getData().size() == 1);
        assertEquals(pid, back.deviceListAdapter.getItem(0).device_pid);
    }

    /** The other account shares its device: get-binding-code, as its phone asks for it. */
    private static String shareCode(int owner, String devuserid) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.serverUrl() + "user-dev/get-binding-code")
                .header("token", server.issueToken(owner))
                .post(new okhttp3.FormBody.Builder().add("devuserid", devuserid).build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new org.json.JSONObject(response.body().string()).getJSONObject("data").getString("binding_code");
        }
    }

    @Test
    public void job32_smartConfigBind() {
        wifi("Home", 2412, "Home");
        EsptouchTask.setTimeoutMillis(500);
        // only a device that knows another network hears the settings: it stays off the network, nothing is bound
        WifiDevice office = new WifiDevice(server, "Office", "office-pw");
        EsptouchTask.setDeviceResponder(office.espTouch());
        SelectWiFiActivity select = start(SelectWiFiActivity.class, new Intent()).get();
        assertEquals("Home", ((android.widget.TextView) select.findViewById(R.id.tv_ssid)).getText().toString());
        type(select, R.id.et_password, "home-pw");
        press(select, R.id.btn_next);
        Intent settings = nextIntent(select, WifiBindDeviceActivity.class);
        WifiBindDeviceActivity bind = start(WifiBindDeviceActivity.class, settings).get();
        press(bind, R.id.layout_confirm);
        // the answer comes off the main thread; meanwhile the main loop is left alone, since Robolectric would
        // turn the endless loading spinner there for ever
        Intent failed = null;
        for (int i = 0; i < 200 && (failed = shadowOf(bind).getNextStartedActivity()) == null; i++) sleep(50);
        assertEquals(BindFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertNull(office.pid);
        bind.findViewById(R.id.iv_loading).clearAnimation(); // Android stops drawing the finished screen

        // the device in range knows the home network: it joins, checks in, and it is the device bound
        server.addDevice(); // another device waits on the network, unbound
        WifiDevice home = new WifiDevice(server, "Home", "home-pw");
        EsptouchTask.setDeviceResponder(home.espTouch());
        WifiBindDeviceActivity again = start(WifiBindDeviceActivity.class, settings).get();
        press(again, R.id.layout_confirm);
        DeviceInfo bound = (DeviceInfo) nextIntent(again, DeviceMainActivity.class).getSerializableExtra("DeviceInfo");
        assertEquals(home.pid, bound.device_pid);
        assertEquals(String.valueOf(uid), bound.uid);
        assertEquals("2", server.lastRequest("user-dev/binding-dev").param("binding_mode"));
    }

    @Test
    public void rule_smartConfigThatNeverLandsFallsBackToBle() {
        wifi("Home", 2412, "Home");
        EsptouchTask.setTimeoutMillis(500); // no device hears SmartConfig
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice near = adapter.getRemoteDevice("A0:B1:C2:D3:E4:F6");
        shadowOf(near).setName(MConfig.DEVICE_BLE_NAME + "01");
        WifiDevice device = new WifiDevice(server, "Home", "home-pw");
        device.bluFi(near);
        WifiBindDeviceActivity bind = start(WifiBindDeviceActivity.class, new Intent().putExtra("SSID", "Home")
                .putExtra("BSSID", "aa:bb:cc:dd:ee:ff").putExtra("password", "home-pw")).get();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(near, null, -50, 0));
        press(bind, R.id.layout_confirm);
        bind.findViewById(R.id.iv_loading).clearAnimation(); // Robolectric would draw the endless spinner frame by frame
        idle(60 * 1000); // Wi-Fi provisioning's minute runs out
        DeviceInfo bound = (DeviceInfo) nextIntent(bind, DeviceMainActivity.class).getSerializableExtra("DeviceInfo");
        assertEquals(device.pid, bound.device_pid); // it joined the network with the settings sent over BLE
    }

    @Test
    public void job33_bleBind() {
        BLEScanResult ble = new BLEScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A0:B1:C2:D3:E4:F5"));
        server.addDevice(); // another device waits on the network, unbound
        WifiDevice device = new WifiDevice(server, "Home", "home-pw");
        device.bluFi(ble.getBluetoothDevice());
        BLEBindDeviceActivity bind = start(BLEBindDeviceActivity.class, new Intent().putExtra("BLE_Device", (android.os.Parcelable) ble)
                .putExtra("SSID", "Home").putExtra("BSSID", "aa:bb:cc:dd:ee:ff").putExtra("password", "home-pw")).get();
        press(bind, R.id.layout_confirm);
        DeviceInfo bound = (DeviceInfo) nextIntent(bind, DeviceMainActivity.class).getSerializableExtra("DeviceInfo");
        assertEquals(device.pid, bound.device_pid);
        assertEquals(String.valueOf(uid), bound.uid);
        assertEquals("1", server.lastRequest("user-dev/binding-dev").param("binding_mode"));
    }
}
