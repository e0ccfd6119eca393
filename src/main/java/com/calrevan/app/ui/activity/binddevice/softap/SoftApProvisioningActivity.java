/*
 * Runs SoftAP Wi-Fi provisioning for a device and then binds it to the user's account. The phone's
 * process traffic is first pinned to the device's access point. After a short wait, a proto-ver
 * exchange reads the device's capabilities, and a countdown taken from edit_delay leads to a
 * Security1 session that sends the home SSID and password. When the phone leaves the access point,
 * the reply text from proto-ver is posted to the server as blue_mac. A 100-second timeout and
 * every failure path end on BindFailedActivity, and a successful bind opens DeviceMainActivity.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.espressif.provision.Provision;
import com.espressif.provision.security.Security;
import com.espressif.provision.security.Security0;
import com.espressif.provision.security.Security1;
import com.espressif.provision.session.Session;
import com.espressif.provision.transport.ResponseListener;
import com.espressif.provision.transport.SoftAPTransport;
import com.espressif.provision.transport.Transport;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BindDeviceInfo;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.binddevice.BindFailedActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoGetHelper;
import com.calrevan.app.utils.http.MyHttpOperation;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.app.wifi.MyWifiManager;

import espressif.Constants;
import espressif.WifiConstants;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftApProvisioningActivity extends MyActivity {
    /**
     * Seconds left in the countdown before provisioning data is sent; startDelay sets it from
     * edit_delay and delayRunnable decrements it.
     */
    int totalSeconds;

    private String ssid;
    private String pwd;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;
    @BindView(R.id.btn_start)
    Button btn_start;
    @BindView(R.id.tv_log)
    TextView tv_log;
    @BindView(R.id.edit_delay)
    EditText edit_delay;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private MyWifiManager wifiManager;

    /**
     * Transport and security chosen in startProvisioning are kept here so that delayRunnable can
     * hand them to provision once the countdown ends.
     */
    private Transport finalTransport;
    private Security finalSecurity;
    /**
     * Holds the full text of the device's reply to the proto-ver request, which startBindDevice
     * later sends as blue_mac; it stays null if that reply never arrived.
     */
    private String deviceBluetoothMac;
    //开启了softap配网
    private boolean softapProvsioning;

    @Override
    public void onLeftClick(View v) {
        backAction();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }


    /**
     * Back and the title-bar left icon do nothing while softapProvsioning is true; it is set in
     * initView and cleared when the proto-ver request fails or startBindDevice begins.
     */
    private void backAction() {
        if (softapProvsioning) {
            return;
        }
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_softap_provisioning;
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarDark();
        setTitleBarTransparent();
        setStatusBarWhite();
        tv_tip2.setText("连接设备成功");
        wifiManager = new MyWifiManager(this);
        // The Wi-Fi callback is registered before provisioning starts, so the process can be bound
        // to the device's access point before initData's delayed request runs.
        enableOnlyWifiNetwork();
        softapProvsioning = true;
    }

    @Override
    protected void initData() {
        ssid = getIntent().getStringExtra("SSID");
        pwd = getIntent().getStringExtra("password");
        ViseLog.e(" --- ssid:[" + ssid + "]");
        // Provisioning starts 3000 ms after data is read, while the Wi-Fi callback registered in
        // initView gets time to pin the process network.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startProvisioning();
            }
        }, 3000);
        // Any earlier timeout is removed first so only one is pending; 100000 ms gives the whole
        // flow 100 s before overtimeRunnable opens the failure screen, unless a server response,
        // bindFailed or onDestroy removes it first.
        removeCallbacks(overtimeRunnable);
        postDelayed(overtimeRunnable, 100000);
    }


    @OnClick(R.id.btn_start)
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btn_start) {
            // The button starts a further proto-ver exchange on top of the automatic one from
            // initData; disabling it stops repeated taps from queuing more.
            btn_start.setEnabled(false);
            btn_start.setText("正在配网");
            startProvisioning();
            edit_delay.clearFocus();
        }
    }


    /**
     * Fires when the 100 s limit set in initData passes with no server response; bindFailed then
     * opens the failure screen.
     */
    private Runnable overtimeRunnable = new Runnable() {
        @Override
        public void run() {
            ViseLog.e("---- 失败 11111");
            bindFailed();
        }
    };


    /**
     * One tick per second: for example, totalSeconds 3 runs immediately to 2, then to 1 after 1 s,
     * then to 0 after 2 s, when provision is called. A start value of 1, 0 or a negative number
     * provisions on the first tick.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            totalSeconds--;
            if (totalSeconds <= 0) {
                tv_log.append("\n开始发送配网数据");
                provision(finalTransport, finalSecurity);
            } else {
                tv_log.setText(String.format("%d秒后开始发送配网数据", totalSeconds));
                postDelayed(delayRunnable, 1000);
            }
        }
    };

    private void startDelay(Transport transport, Security security) {
        this.finalTransport = transport;
        this.finalSecurity = security;
        // Blank input falls back to 30 and is written back to the field; text that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        String str = edit_delay.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            str = "30";
            edit_delay.setText("30");
        }
        totalSeconds = Integer.valueOf(str);
        // Removing the pending tick first keeps a restart from running two countdowns that both
        // decrement totalSeconds.
        removeCallbacks(delayRunnable);
        post(delayRunnable);
    }

    private void startProvisioning() {
        String hostname = MConfig.SOFTAP_URL;
        Transport transport = new SoftAPTransport(hostname);
        // Sends "ESP" on the proto-ver endpoint of the device at MConfig.SOFTAP_URL; the reply is
        // decoded as UTF-8 and kept whole in deviceBluetoothMac before any parsing.
        transport.sendConfigData("proto-ver", "ESP".getBytes(), new ResponseListener() {
            @Override
            public void onSuccess(final byte[] returnData) {
                String result = new String(returnData, StandardCharsets.UTF_8);
                ViseLog.e("onSuccess Value : " + result);
                deviceBluetoothMac = result;
                // The log view is only changed through runOnUiThread here, as is startDelay
                // further down.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_tip2.append("\n向设备发送信息成功");
                    }
                });
                ArrayList<String> list = new ArrayList<>();
                try {
                    // The reply is read as {"prov":{"ver":...,"cap":[...]}}; if parsing fails the
                    // capability list stays empty, which still passes the no_pop check below.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject prov = jsonObject.getJSONObject("prov");
                    ViseLog.e("Device Version : " + prov.getString("ver"));
                    JSONArray caps = prov.getJSONArray("cap");
                    for (int i = 0; i < caps.length(); i++) {
                        list.add(caps.getString(i));
                    }
                    ViseLog.e("Capabilities : " + list);

                } catch (JSONException e) {
                    e.printStackTrace();
                    ViseLog.e("Capabilities JSON not available.");
                }
                // When the device does not list no_pop, a Security1 session and a fresh transport
                // go to startDelay on the UI thread; otherwise nothing further starts here, and
                // only the timeout or the network callbacks move the screen on.
                if (!list.contains("no_pop") && "security1".equals("security1")) {
                    Security security;
                    if ("security1".equals("security1")) {
                        // Security1 is built from a fixed proof-of-possession string.
                        security = new Security1("abcd1234");
                    } else {
                        security = new Security0();
                    }
                    Transport transport = new SoftAPTransport(hostname);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDelay(transport, security);
                        }
                    });
                } else {
                    if (list.contains("wifi_scan")) {
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed proto-ver request lets back work again and leads to the failure screen.
                softapProvsioning = false;
                ViseLog.e("---- 失败 22222 " + e.toString());
                bindFailed();
            }
        });
    }


    private void provision(Transport transport, Security security) {
        ViseLog.e("================== PROVISION +++++++++++++++++++++++++++++");
        // The session runs its handshake over the given transport and security when init(null) is
        // called; applyConfig runs only once it is established. The failure callback is empty, so
        // a failed handshake is ended only by the 100 s timeout.
        final Session finalSession = new Session(
                transport, security);
        finalSession.sessionListener = new Session.SessionListener() {

            @Override
            public void OnSessionEstablished() {
                applyConfig(finalSession);
            }

            @Override
            public void OnSessionEstablishFailed(Exception e) {
            }
        };
        finalSession.init(null);
    }


    /**
     * configureWifi sends ssid and pwd, and its completion calls applyConfigurations(null)
     * whatever the status. The status listener only logs a text chosen in this order: the
     * exception message, Connected, Disconnected, AuthError, NetworkNotFound, then unknown.
     */
    private void applyConfig(Session finalSession) {
        ViseLog.e("Session established : " + finalSession.isEstablished());
        final Provision provision = new Provision(
                finalSession);
        provision.provisioningListener = new Provision.ProvisioningListener() {

            @Override
            public void OnWifiConnectionStatusUpdated(final WifiConstants.WifiStationState state,
                                                      WifiConstants.WifiConnectFailedReason failReason,
                                                      Exception e) {
                ViseLog.e("OnWifiConnectionStatusUpdated");
                String finalStatusText = "";

                if (e != null) {
                    finalStatusText = e.getMessage();
                } else if (state == WifiConstants.WifiStationState.Connected) {
                    finalStatusText = getResources().getString(R.string.success_text);
                } else if (state == WifiConstants.WifiStationState.Disconnected) {
                    finalStatusText = getResources().getString(R.string.wifi_disconnected_text);
                } else if (failReason == WifiConstants.WifiConnectFailedReason.AuthError) {
                    finalStatusText = getResources().getString(R.string.error_authentication_failed);
                } else if (failReason == WifiConstants.WifiConnectFailedReason.NetworkNotFound) {
                    finalStatusText = getResources().getString(R.string.error_network_not_found);
                } else {
                    finalStatusText = getResources().getString(R.string.error_unknown);
                }
                ViseLog.e("---- finalStatusText:" + finalStatusText);
            }

            @Override
            public void OnProvisioningFailed(Exception e) {
            }

            @Override
            public void OnApplyConfigurationsFailed() {
            }

            @Override
            public void OnApplyConfigurationsSucceeded() {
            }
        };
        provision.configureWifi(ssid, pwd, new Provision.ProvisionActionListener() {

            @Override
            public void onComplete(Constants.Status status, Exception e) {
                provision.applyConfigurations(null);
            }
        });
    }


    /**
     * On API 21 and above, listens for Wi-Fi networks. A network whose SSID is the device's access
     * point has the process pinned to it, through setProcessDefaultNetwork below API 23 or
     * bindProcessToNetwork from API 23, so SoftAPTransport requests go over that access point. Any
     * other Wi-Fi network starts the bind 1 s later.
     */
    private void enableOnlyWifiNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    String currentSSID = wifiManager.getConnectedWifiSSID();
                    ViseLog.e("------- currentSSID 111：" + currentSSID);
                    if (currentSSID.equals("calrevan-softap")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean success = connectivityManager.bindProcessToNetwork(network);
                            ViseLog.e("bindProcessToNetwork : " + success);
                            connectivityManager.bindProcessToNetwork(network);
                        }
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startBindDevice(deviceBluetoothMac);
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    ViseLog.e("网络断开了 ,开始");
                    disableOnlyWifiNetwork();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startBindDevice(deviceBluetoothMac);
                        }
                    }, 6000);
                }
            };
            connectivityManager.registerNetworkCallback(request.build(), networkCallback);
        }
    }

    /**
     * The null checks make a second call do nothing, for example onDestroy after onLost, because
     * networkCallback is cleared after unregistering.
     */
    private void disableOnlyWifiNetwork() {
        ViseLog.e("disableOnlyWifiNetwork()");
        if (connectivityManager != null && networkCallback != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            }
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }


    /**
     * Both onAvailable and onLost can schedule startBindDevice; this flag lets only the first call
     * send a request.
     */
    private boolean bindStarted;

    MyHttpOperation bindOperation;

    private void startBindDevice(String blueMac) {
        // Cleared before the guard, so back works again as soon as binding is attempted.
        softapProvsioning = false;
        if (bindStarted) {
            return;
        }
        bindStarted = true;
        Map<String, String> map = new HashMap<>();
        map.put("binding_mode", "1");
        map.put("blue_mac", blueMac);
        // Posts binding_mode 1 and blue_mac to user-dev/binding-dev; the response's devuserid is
        // used to fetch DeviceInfo, which is passed to DeviceMainActivity after
        // ActivityStackManager.finishAllActivities is called with MainActivity.class.
        bindOperation = MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/binding-dev", map, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String json) {
                // Responses that arrive after the activity has begun finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                // The timeout is removed as soon as the server answers, so the device-info fetch
                // that follows is not cut off by it.
                removeCallbacks(overtimeRunnable);
                try {
                    Type type = new TypeToken<BaseObjJson<BindDeviceInfo>>() {
                    }.getType();
                    BaseObjJson<BindDeviceInfo> baseObjJson = GsonUtils.fromJson(json, type);
                    BindDeviceInfo bindDeviceInfo = baseObjJson.data;
                    DeviceInfoGetHelper deviceInfoGetHelper = new DeviceInfoGetHelper(bindDeviceInfo.devuserid);
                    deviceInfoGetHelper.setDeviceInfoCallBack(new DeviceInfoGetHelper.DeviceInfoCallBack() {
                        @Override
                        public void onGet(DeviceInfo DeviceInfo) {
                            ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);
                            Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                            intent.putExtra("DeviceInfo", DeviceInfo);
                            startActivityFinish(intent);
                        }

                        @Override
                        public void failed(int code) {
                            bindFailed();
                        }
                    }).get();
                } catch (Exception e) {
                    ViseLog.e("---- 失败 333333");
                    bindFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) {
                    return;
                }
                ViseLog.e("---- 失败 55555");
                bindFailed();
            }

            @Override
            public void noNetwork() {
                if (isFinishing()) {
                    return;
                }
                ViseLog.e("---- 失败 44444");
                bindFailed();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shared failure path for the timeout, the proto-ver request, the bind request and the
     * device-info fetch; once the activity is finishing, later calls do nothing.
     */
    private void bindFailed() {
        if (isFinishing()) {
            return;
        }
        removeCallbacks(overtimeRunnable);
        startActivityFinish(BindFailedActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disableOnlyWifiNetwork();
        if (wifiManager != null) {
            wifiManager.destory();
        }
        if (bindOperation != null) {
            bindOperation.cancel();
        }
        removeCallbacks(overtimeRunnable);
    }
}
