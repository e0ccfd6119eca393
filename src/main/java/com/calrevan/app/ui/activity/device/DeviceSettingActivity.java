/*
 * Runs a device settings screen that shows one device's nickname, firmware version, battery, Wi-Fi
 * signal and bound users, and lets the user rename, unbind, send a message, fetch a binding code,
 * change Wi-Fi or open a firmware update. initView picks the device from the launching Intent or
 * falls back to the app-wide current device, and every resume calls getData, which posts the
 * user-list and status requests. The status response chains a firmware-version query, and each
 * network callback posts its UI work through runOnUiThread, usually after an isFinishing check.
 * The screen's state is deviceInfo, the single baseDialog slot shared by all three dialogs, and
 * the expand flag; a changed nickname is sent only when the screen is destroyed.
 */
package com.calrevan.app.ui.activity.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.BindCodeInfo;
import com.calrevan.app.bean.DeviceFirmwareInfo;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.DeviceStatusInfo;
import com.calrevan.app.bean.UserInfoOfDevice;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.event.DeviceNicknameChangedEvent;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.binddevice.SelectWiFiActivity2;
import com.calrevan.app.ui.adapter.UserListAdapter;
import com.calrevan.app.ui.dialog.InputDialog;
import com.calrevan.app.ui.dialog.MessageDialog;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;
import com.calrevan.base.BaseRecyclerViewAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnChildClickListener so the unbind button inside each user-list row reaches
 * onChildClick, which reuses the same confirmation flow as removing the device itself.
 */
public final class DeviceSettingActivity extends MyActivity
        implements BaseRecyclerViewAdapter.OnChildClickListener {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.imageview_userlist_arrow)
    ImageView imageview_userlist_arrow;
    @BindView(R.id.tv_device_version)
    TextView tv_device_version;
    @BindView(R.id.btn_device_new_version)
    TextView btn_device_new_version;


    @BindView(R.id.iv_wifi)
    ImageView iv_wifi;
    @BindView(R.id.iv_battery)
    ImageView iv_battery;

    /**
     * The device this screen manages, fixed in initView; its device_pid keys the status,
     * user-list, version and message requests, while its devuserid keys rename, binding code and
     * the user's own unbind.
     */
    DeviceInfo deviceInfo;
    @BindView(R.id.tv_nickname)
    EditText tv_nickname;
    /**
     * Nickname as shown when the screen opened; onDestroy compares the edited text against it so a
     * rename request is sent only when the name actually changed.
     */
    String oldNickname;

    UserListAdapter adapter;

    /**
     * Holds whichever dialog is currently open (unbind confirmation, message input or binding
     * code); each listener dismisses through this field and then clears it, so creating a new
     * dialog replaces the reference to the previous one.
     */
    BaseDialog baseDialog=null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected void initView() {

        // Either the Intent extra or the app's current device must be non-null, because the lines
        // below read fields of deviceInfo without a check.
        deviceInfo=(DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
        if(deviceInfo==null) {
            deviceInfo= MyApp.getInstance().currentDevice;
            ViseLog.e(deviceInfo);
        }

        setLeftIconPrimary();
        setStatusBarWhite();
        setTitleBarTransparent();

        oldNickname=deviceInfo.device_nickname;
        tv_nickname.setText(oldNickname);

        // Starts with the stored version; updateDeviceStatus later overwrites it with the
        // fw_version the device itself reports.
        tv_device_version.setText(deviceInfo.version);


        adapter = new UserListAdapter(this);
        // Only clicks on the btn_unbind child view are routed to onChildClick; other taps inside a
        // row are not forwarded.
        adapter.setOnChildClickListener(R.id.btn_unbind,this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {

        // An empty or whitespace-only field becomes the fixed default nickname instead of an empty
        // name; e.g. oldNickname "Kitchen" with the field cleared sends the default, while an
        // unchanged "Kitchen" sends nothing.
        String newName=tv_nickname.getText().toString().trim();
        if(TextUtils.isEmpty(newName)) newName="我的小歌豚";
        ViseLog.e("newName: "+newName);
        if(!newName.equals(oldNickname)) {
            // The request is started here before super.onDestroy, so its callback runs after the
            // screen is gone and only touches data objects and the EventBus, not views.
            changeName(newName);
        }

        super.onDestroy();
    }

    private void getData() {
        // The two requests run independently, so the user list and the status may arrive in either
        // order.
        getUserListOfDevice(deviceInfo.device_pid);
        getDeviceStatus();
    }

    @OnClick({R.id.layout_userlist, R.id.layout_say_something, R.id.layout_binding_code,
            R.id.btn_remove,R.id.tv_change_wifi,R.id.btn_device_new_version})
    @Override
    public void onClick(View v) {
        // Returns early when MyUtils.isFastClick() reports a rapid repeat tap, so one gesture
        // cannot open two screens or dialogs or send a request twice.
        if(MyUtils.isFastClick()) return;
        switch (v.getId()){
            case R.id.btn_device_new_version:
                // The tag is set only by hasNewVersion; while no usable update has been found it
                // is null and the tap does nothing.
                DeviceFirmwareInfo info= (DeviceFirmwareInfo) btn_device_new_version.getTag();
                if(info!=null){
                    Intent intent=new Intent(this,FirmwareUpdateActivity.class);
                    intent.putExtra("FirmwareInfo",info);
                    startActivity(intent);
                }
                break;

            case R.id.tv_change_wifi:
                startActivity(SelectWiFiActivity2.class);
                break;
            case R.id.layout_userlist:
                // expand starts false, so the first tap shows the list and rotates the arrow to 90
                // degrees; the next tap hides it and resets the rotation to 0.
                if(expand) {
                    recyclerview.setVisibility(View.GONE);
                    imageview_userlist_arrow.setRotation(0);
                }
                else {
                    imageview_userlist_arrow.setRotation(90);
                    recyclerview.setVisibility(View.VISIBLE);
                }
                expand=!expand;
                break;

            case R.id.layout_say_something:
                saySomething();
                break;

            case R.id.layout_binding_code:
                getBindCode();
                break;

            case R.id.btn_remove:
                // Passing this device's own devuserid makes unbindDevice take the branch that
                // leaves the device, rather than the one that refreshes the user list.
                unbindDevice(deviceInfo.devuserid);
                break;
        }
    }

    boolean expand=false;

    /**
     * Posts device_pid and parses the body as a list of UserInfoOfDevice; a null parse result,
     * null data or a finishing screen returns without touching the adapter, so the old list stays
     * visible.
     */
    private void getUserListOfDevice(String device_pid) {
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", device_pid);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/get-device-userinfo", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onResponse( String response) {
                String str = response;
                BaseListJson<UserInfoOfDevice> json = GsonUtils.fromJson(str, new TypeToken<BaseListJson<UserInfoOfDevice>>() {
                }.getType());
                if(json==null) return;
                List<UserInfoOfDevice> userInfoOfDeviceList=json.data;
                if(userInfoOfDeviceList==null) return;
                if (isFinishing()) return;
                // The adapter is changed only through runOnUiThread, since the RecyclerView must
                // be updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(userInfoOfDeviceList);
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * On any response, without parsing the body, the new name is written into both deviceInfo and
     * the app-wide currentDevice, and a DeviceNicknameChangedEvent is posted on the default
     * EventBus so subscribers can refresh; failures change nothing locally.
     */
    private void changeName(String newName) {
        Map<String, String> params = new HashMap<>();
        params.put("devuserid", deviceInfo.devuserid);
        params.put("device_nickname", newName);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/edit-device-name", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onResponse( String response) {
                deviceInfo.device_nickname=newName;
                MyApp.getInstance().currentDevice.device_nickname=newName;
                EventBus.getDefault().post(new DeviceNicknameChangedEvent(deviceInfo));
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });

    }


    private void unbindDevice(String devuserid) {

        // The confirmation is not cancelable and does not auto-dismiss, so it closes only through
        // the two listener methods below, which dismiss it via baseDialog.
        baseDialog=new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage(R.string.bind_remove_device_tip)
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        baseDialog.dismiss();
                        baseDialog=null;
                        // The loading indicator shown here is cleared in onComplete, which covers
                        // success and failure alike.
                        showLoading();
                        Map<String, String> params = new HashMap<>();
                        params.put("devuserid", devuserid);

                        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/unbinding-dev", params, new MyHttpUtil.MyHttpCallBack() {

                            @Override
                            public void onResponse(String response) {
                                // Matching devuserid against this device's own binding separates
                                // leaving the device from removing another user's binding, which
                                // only needs a list refresh.
                                if(devuserid.equals(deviceInfo.devuserid)) {//若是解除自己的设备绑定（注意是devuserid）
                                    // App-wide state is cleared only when the unbound device is
                                    // the current one, compared by device_pid; otherwise the
                                    // current device and any playback are left alone.
                                    if(MyApp.getInstance().currentDevice!=null&&
                                            MyApp.getInstance().currentDevice.device_pid.equals(deviceInfo.device_pid)) {
                                        MyApp.getInstance().currentDevice=null;
                                        removePlayFloating();

                                        PlayManager playManager = MyApp.getInstance().mainService.playManager;
                                        // Playback is stopped only for playtype 1 while the status
                                        // is started or resumed; paused playback and other play
                                        // types are not stopped.
                                        if (playManager != null && playManager.playStateInfo != null &&
                                                playManager.playStateInfo.playtype == 1 &&
                                                (playManager.playStateInfo.playstatus==PlayManager.PlayStatus_Start||playManager.playStateInfo.playstatus==PlayManager.PlayStatus_Resume)) {
                                            playManager.musicPlayer.stop();
                                        }
                                    }

                                    // After the user's own unbind the screen always moves to
                                    // MainActivity and finishes, whether or not the device was the
                                    // current one.
                                    startActivityFinish(MainActivity.class);
                                }
                                else//解除其他用户的绑定，刷新用户列表
                                    getUserListOfDevice(deviceInfo.device_pid);
                            }

                            @Override
                            public void noNetwork() {
                            }

                            @Override
                            public void onFailure(Exception e) {
                            }

                            @Override
                            public void onComplete() {
                                // Pairs with showLoading above; posted to the main thread because
                                // it changes views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        baseDialog.dismiss();
                        baseDialog=null;
                    }
                }).create();
        baseDialog.show();
    }

    private void saySomething() {
        // Opens an input dialog that stays open while its text is sent; only a successful response
        // closes it, so after a failure or no network the text stays in place and can be sent
        // again.
        baseDialog=new InputDialog.Builder(getActivity())
                .setTitle(R.string.bind_say_something)
                .setAutoDismiss(false)
                .setListener(new InputDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        // Empty input closes the dialog without sending a request.
                        if(TextUtils.isEmpty(content)) {
                            baseDialog.dismiss();
                            return;
                        }
                        showLoading();
                        Map<String, String> params = new HashMap<>();

                        params.put("device_pid", deviceInfo.device_pid);
                        params.put("channel", "2");
                        params.put("advice", content);

                        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/want-say", params, new MyHttpUtil.MyHttpCallBack() {
                            @Override
                            public void noNetwork() {
                            }

                            @Override
                            public void onResponse(String response) {
                                // Skips the dismissal when the screen is already finishing.
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        baseDialog.dismiss();
                                        baseDialog=null;
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                            }

                            @Override
                            public void onComplete() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        baseDialog.dismiss();
                        baseDialog=null;
                    }
                }).create();
        baseDialog.show();
    }



    /**
     * Asks the server for a binding code for this user's binding and shows it in a dialog that
     * cannot be cancelled and closes only through its buttons; both buttons just dismiss it.
     */
    private void getBindCode() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("devuserid", deviceInfo.devuserid);
        params.put("channel", "2");
        params.put("expire_time", "10");//有效期
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/get-binding-code", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onResponse(String response) {
                String str = response;
                BaseObjJson<BindCodeInfo> json = GsonUtils.fromJson(str, new TypeToken<BaseObjJson<BindCodeInfo>>() {
                }.getType());
                // Without a parsed code no dialog appears, and the loading indicator is still
                // cleared by onComplete.
                if (json == null || json.data == null) return;
                BindCodeInfo bindCodeInfo=json.data;
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built inside runOnUiThread because creating and showing a dialog must
                        // happen on the main thread.
                        baseDialog=new MessageDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setAutoDismiss(false)
                                .setTitle(R.string.bind_quick_code)
                                .setMessage(bindCodeInfo.binding_code)
                                .setCancel(null)
                                .setListener(new MessageDialog.OnListener() {

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        baseDialog.dismiss();
                                        baseDialog=null;
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        baseDialog.dismiss();
                                        baseDialog=null;
                                    }
                                }).create();
                        baseDialog.show();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });

    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        if(MyUtils.isFastClick()) return;

        if (childView.getId() == R.id.btn_unbind) {
            ViseLog.e("点击解绑："+position);
            // Relies on the adapter still holding the list the row was drawn from; a refresh
            // between drawing and tapping changes which item a position points to.
            final UserInfoOfDevice item = (UserInfoOfDevice) adapter.getItem(position);
            unbindDevice(item.devuserid);
        }
    }


    /**
     * Requests power, charging state, Wi-Fi signal and firmware version in one comma-separated
     * type list; any exception while parsing or dispatching is caught and ignored, so a bad body
     * leaves the previous status on screen.
     */
    private void getDeviceStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", deviceInfo.device_pid);
        params.put("type", "power,charging_status,wifi_signal,fw_version");

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/query-device-status", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {
            }

            @Override
            public void onResponse( String response) {
                try {
                    String str = response;
                    BaseObjJson<DeviceStatusInfo> json = GsonUtils.fromJson(str, new TypeToken<BaseObjJson<DeviceStatusInfo>>() {
                    }.getType());
                    if (json == null) return;
                    DeviceStatusInfo deviceStatusInfo = json.data;
                    if (deviceStatusInfo == null) return;

                    //查询设备版本
                    checkDeviceVersion(deviceStatusInfo.fw_version);
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDeviceStatus(deviceStatusInfo);
                        }
                    });
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }



    /**
     * The version text and the app-wide current device's version and power are updated whatever
     * ret_status is; the battery and Wi-Fi icons change only for status code 0.
     */
    private void updateDeviceStatus(DeviceStatusInfo deviceStatusInfo) {
        ViseLog.e("--- fw_version:"+deviceStatusInfo.fw_version);
        tv_device_version.setText(deviceStatusInfo.fw_version);

        // Assumes the app-wide current device is set, since its fields are written without a null
        // check.
        MyApp.getInstance().currentDevice.version=deviceStatusInfo.fw_version;
        MyApp.getInstance().currentDevice.power=deviceStatusInfo.power+"";


        //如果正常的状态码
        if(deviceStatusInfo.ret_status==0) {
            // Charging status 1 overrides the level with the charging icon; otherwise thresholds
            // choose the level, e.g. power 45 fails <20 and <30, passes <50 and shows icon 2,
            // while 80 falls through to icon 5.
            int power=deviceStatusInfo.power;
            if(deviceStatusInfo.charging_status==1)// 当前充电状态
                iv_battery.setImageResource(R.drawable.icon_battery_black_status_charging);
            else {
                if (power < 20)
                    iv_battery.setImageResource(R.drawable.icon_battery_black_0);
                else if (power < 30)
                    iv_battery.setImageResource(R.drawable.icon_battery_black_1);
                else if (power < 50)
                    iv_battery.setImageResource(R.drawable.icon_battery_black_2);
                else if (power < 60)
                    iv_battery.setImageResource(R.drawable.icon_battery_black_3);
                else if (power < 80)
                    iv_battery.setImageResource(R.drawable.icon_battery_black_4);
                else
                    iv_battery.setImageResource(R.drawable.icon_battery_black_5);
            }

            // Only signal values 0 to 4 have icons; any other value leaves the previously shown
            // Wi-Fi icon in place.
            switch (deviceStatusInfo.wifi_signal) {
                case 0:
                    iv_wifi.setImageResource(R.drawable.icon_wifi_0);
                    break;
                case 1:
                    iv_wifi.setImageResource(R.drawable.icon_wifi_1);
                    break;
                case 2:
                    iv_wifi.setImageResource(R.drawable.icon_wifi_2);
                    break;
                case 3:
                    iv_wifi.setImageResource(R.drawable.icon_wifi_3);
                    break;
                case 4:
                    iv_wifi.setImageResource(R.drawable.icon_wifi_4);
                    break;
            }
        }
    }

    private void noNewVersion() {
        // Hidden here and never given a null tag, but the click handler only acts on a tag set by
        // hasNewVersion.
        btn_device_new_version.setVisibility(View.GONE);
    }

    private void hasNewVersion(DeviceFirmwareInfo deviceFirmwareInfo) {
        btn_device_new_version.setVisibility(View.VISIBLE);
        // Stores the firmware info on the button so onClick can pass it to FirmwareUpdateActivity
        // without a second request.
        btn_device_new_version.setTag(deviceFirmwareInfo);

    }

    /**
     * 查询新的固件版本
     */
    private void checkDeviceVersion(String version) {
        // Asks the server whether firmware newer than the given version exists; the update button
        // is shown only for a response whose data has both a non-empty version and a non-empty
        // download_url, and hidden for every other outcome.
        Map<String, String> params = new HashMap<>();
        params.put("device_pid", deviceInfo.device_pid);
        params.put("version", version);
        params.put("channel", "2");

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/dev-version", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void noNetwork() {

            }
            @Override
            public void onResponse(BaseResponse baseResponse, String response) {
                // This callback overrides the two-argument onResponse, taking a BaseResponse plus
                // the raw body, unlike the single-argument form used by the other requests.
                Type type= new TypeToken<BaseObjJson<DeviceFirmwareInfo>>(){}.getType();
                try {
                    BaseObjJson<DeviceFirmwareInfo> json = GsonUtils.fromJson(response,type);
                    // A null parse result throws inside the try and reaches the catch below, which
                    // hides the button just like a null data field.
                    if(json.data!=null) {//有新版本
                        DeviceFirmwareInfo deviceFirmwareInfo = json.data;
                        if (isFinishing()) return;
                        // Data missing either field is treated as no update, e.g. a version with
                        // an empty download_url hides the button instead of offering an update
                        // that cannot be downloaded.
                        if(TextUtils.isEmpty(deviceFirmwareInfo.version)||
                                TextUtils.isEmpty(deviceFirmwareInfo.download_url)) {
                            //通知实体不对
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noNewVersion();
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hasNewVersion(deviceFirmwareInfo);
                                }
                            });
                        }
                    }
                    else {//无新版本
                        if (isFinishing()) return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noNewVersion();
                            }
                        });
                    }
                }
                catch (Exception e){//无新版本
                    // Parse errors are treated as no new version, so a malformed body hides the
                    // button instead of failing.
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noNewVersion();
                        }
                    });                }
            }

            @Override
            public void onFailure(Exception e) {
                //没有新版本
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noNewVersion();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }


}
