/*
 * Home screen that lists the user's devices, mixing bound devices loaded from the server with
 * unbound BLE devices found by a live scan, and lets the user open, bind, unbind or toggle a
 * device and change their avatar. initView registers for EventBus events and builds the scan
 * manager and adapter. initData, onNewIntent and retryData all load the bound list through
 * getDeviceList. Each onResume drops the unbound rows, clears the seen-MAC map and restarts the
 * scan, and onPause stops it. An avatar picked through PictureSelector with request code 188 comes
 * back in onActivityResult, is Base64-encoded on a worker thread and uploaded by uploadUserAvatar.
 */
package com.zenlavex.rocket.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.client.scan.DeviceScanCallBack;
import com.a1anwang.okble.client.scan.OKBLEScanManager;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.zenlavex.audio.FileContentUtils;
import com.zenlavex.base.BaseActivity;
import com.zenlavex.base.BaseDialog;
import com.zenlavex.base.BaseRecyclerViewAdapter;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.common.SpaceItemDecoration;
import com.zenlavex.rocket.event.DeviceOnlineStateChangedEvent;
import com.zenlavex.rocket.ui.activity.binddevice.QuickBindActivity;
import com.zenlavex.rocket.ui.activity.binddevice.SelectWiFiActivity;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;
import com.zenlavex.rocket.ui.adapter.DeviceListAdapter;
import com.zenlavex.rocket.ui.dialog.BindDialog;
import com.zenlavex.rocket.ui.dialog.MenuDialog;
import com.zenlavex.rocket.ui.dialog.MessageDialog;
import com.zenlavex.rocket.utils.AppStateMonitor;
import com.zenlavex.rocket.utils.GlideEngine;
import com.zenlavex.rocket.utils.MyCacheDiskUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.datahelper.DeviceInfoListGetHelper;
import com.zenlavex.rocket.utils.datahelper.SendCmdHelper;
import com.zenlavex.rocket.utils.datahelper.UpdateUserInfoHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.SwitchButton;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AdapterHeightActivity implements
        BaseRecyclerViewAdapter.OnChildClickListener, DeviceListAdapter.OnCheckedChangeListener {


    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Holds both server entries and entries built from scan results, which have only bleScanResult
     * set and report isBond() false. The scan callback, the event handler and the click handlers
     * all read or change it.
     */
    DeviceListAdapter deviceListAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher home screen instead of calling super, so Back never
        // finishes this activity.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initView actually registered, mirroring the guard used there.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ViseLog.e("--- onNewIntent");
        // An intent delivered to the existing instance reloads the bound list from the server.
        getDeviceList();
    }

    @Override
    protected void initView() {
        // The guard keeps a second initView call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setLeftIcon(R.drawable.icon_home_add);
        setRightIcon(R.drawable.icon_person);

        // The map and the scan manager must exist before onResume calls startScan, because the
        // callback reads the map on every result.
        scannedBLEDeviceList = new HashMap<>();
        okbleScanManager = new OKBLEScanManager(this);
        okbleScanManager.setScanCallBack(deviceScanCallBack);

        deviceListAdapter = new DeviceListAdapter(this);
        deviceListAdapter.setOnCheckedChangeListener(this);
        deviceListAdapter.setOnChildClickListener(R.id.layout_item, this);
        deviceListAdapter.setOnChildClickListener(R.id.btn_unbind, this);
        // Adds 8dp of spacing between rows, converted to pixels for this screen.
        recyclerview.addItemDecoration(new SpaceItemDecoration(AutoSizeUtils.dp2px(this, 8)));
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(deviceListAdapter);

        // Reads the nickname and avatar from the account info held by MyApp, so accountInfo must
        // already be loaded when this screen is built.
        tv_nickname.setText(MyApp.getInstance().accountInfo.nickname);
        ImageLoader.with(this).load(MyApp.getInstance().accountInfo.avatar).into(iv_head);
    }


    /**
     * Maps a MAC address to its scan result for each device already added to the list since the
     * last onResume. It is cleared there so that devices removed from the list can be added again
     * by the new scan.
     */
    Map<String, BLEScanResult> scannedBLEDeviceList;
    DeviceScanCallBack deviceScanCallBack = new DeviceScanCallBack() {
        @Override
        public void onStartSuccess() {
        }

        @Override
        public void onBLEDeviceScan(BLEScanResult device, int rssi) {
            // Devices without an advertised name are skipped first, because the name is
            // dereferenced in the next check.
            if (device.getBluetoothDevice().getName() == null) return;
            // A device is accepted only when its name contains either configured BLE name and its
            // MAC is not yet in the map. For example, a second advertisement from the same MAC is
            // ignored.
            if ((device.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME) || device.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME2)) && !scannedBLEDeviceList.containsKey(device.getMacAddress())) {
                // The MAC is recorded before the row is posted, so repeated reports are rejected
                // even while the add is still waiting on the UI thread.
                scannedBLEDeviceList.put(device.getMacAddress(), device);
                final DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.bleScanResult = device;
                // Adapter changes are posted to the UI thread because this callback is not
                // guaranteed to run on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViseLog.e("扫描到新设备 :" + deviceInfo.bleScanResult.getBluetoothDevice().getName() + " " + deviceInfo.bleScanResult.getMacAddress());
                        // New scan entries go to index 0, above the rows already shown.
                        deviceListAdapter.addItem(0, deviceInfo);
                    }
                });
            }
        }

        @Override
        public void onFailed(int errorCode) {
        }
    };
    OKBLEScanManager okbleScanManager;


    @Override
    protected void onResume() {
        super.onResume();
        // Only when BLE scanning is possible are unbound rows pruned and the scan restarted;
        // otherwise the list and the scan are left unchanged.
        if (AppStateMonitor.getInstance().canScanBLE()) {
            List<DeviceInfo> deviceInfoList = deviceListAdapter.getData();
            if (deviceInfoList != null) {
                // Rows to drop are collected first and removed after the loop, because removing
                // inside the for-each would throw ConcurrentModificationException.
                List<DeviceInfo> removeTemp = new ArrayList<>();
                for (DeviceInfo deviceInfo : deviceInfoList) {
                    // Only scanned, unbound entries are removed; bound devices stay, and the new
                    // scan rebuilds the unbound ones.
                    if (!deviceInfo.isBond()) {
                        removeTemp.add(deviceInfo);
                    }
                }
                deviceInfoList.removeAll(removeTemp);
                deviceListAdapter.notifyDataSetChanged();
            }
            scannedBLEDeviceList.clear();
            okbleScanManager.startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan whenever the screen leaves the foreground; onResume starts it again only
        // if canScanBLE allows.
        okbleScanManager.stopScan();
    }

    @Override
    protected void initData() {
        getDeviceList();
    }



    @Override
    public void onLeftClick(View v) {
        selectBindType();
    }

    @Override
    public void onRightClick(View v) {
        startActivity(AccountInfoActivity.class);
    }

    /**
     * Runs on the main thread, so the adapter is touched directly. The first entry whose
     * device_pid matches gets the new online flag, and the loop stops there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOnlineStateChangedEvent(DeviceOnlineStateChangedEvent deviceOnlineStateChangedEvent) {
        List<DeviceInfo> deviceInfoList = deviceListAdapter.getData();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (deviceInfo.device_pid.equals(deviceOnlineStateChangedEvent.getDevice_pid())) {
                deviceInfo.isonline = deviceOnlineStateChangedEvent.getIsonline();
                ViseLog.e("deviceInfo.isonline:" + deviceInfo.isonline);
                deviceListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    @OnClick({R.id.iv_edit_head, R.id.btn_add_device})
    public void onClick(View view) {
        // Repeated quick taps are dropped by MyUtils.isFastClick.
        if (MyUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.btn_add_device:
                selectBindType();
                break;
            case R.id.iv_edit_head:
                // Auto-dismiss is off, so both listener methods dismiss the dialog themselves.
                // Positions 0 and 1 follow the order of the setList ids: camera, then album.
                new MenuDialog.Builder(getActivity())
                        .setList(new int[]{R.string.common_take_a_picture, R.string.common_from_album})
                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {
                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object object) {
                                dialog.dismiss();
                                switch (position) {
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        selectPicFromAlbum();
                                        break;
                                }
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:" + requestCode);
        // 188 is the request code that takePhoto and selectPicFromAlbum pass to forResult, so only
        // their results are handled here.
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                // Exactly one image is expected, since the album is opened in single-selection
                // mode.
                if (selectList.size() == 1) {
                    // The compressed path is used because both pickers enable compress(true). An
                    // empty path or a missing file ends the flow without showing the loading
                    // indicator.
                    String path = selectList.get(0).getCompressPath();
                    ViseLog.e("图片路径:" + path);
                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        if (file.exists()) {
                            // Loading is shown before the worker starts and is cleared by
                            // showComplete in either upload callback.
                            showLoading();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reading the file and encoding it happen off the UI thread.
                                    // The "data:image/png;base64," prefix turns the result into a
                                    // data URI that matches the .png format requested from the
                                    // picker.
                                    byte[] imageData = FileIOUtils.readFile2BytesByStream(file);
                                    String base64Str = EncodeUtils.base64Encode2String(imageData);
                                    base64Str = "data:image/png;base64," + base64Str;
                                    uploadUserAvatar(base64Str, file);
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }


    /**
     * 从相册中选择图片
     */
    private void selectPicFromAlbum() {
        // With storage access granted, the gallery opens directly. Otherwise the permission is
        // requested and the grant callback calls this method again, which then takes the first
        // branch; if only part of the group was granted, the retry requests it once more.
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            ViseLog.e(" 权限满足");
            // Single image only, camera tile hidden, cropped to a square (1:1) with rotation off,
            // saved as compressed PNG, and returned under request code 188.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .enableCrop(true)
                    .isCamera(false)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // quick picks the permanent-denial path, which shows a failure toast
                            // and opens settings. Any other denial only shows a hint toast.
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(MainActivity.this, true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    private void takePhoto() {
        // Follows the same check, request and retry flow as selectPicFromAlbum, but for the camera
        // permission. It yields the same square, compressed PNG under code 188.
        if (XXPermissions.isHasPermission(this, Permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100)
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(MainActivity.this, true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });

        }
    }

    /**
     * avatar is the data URI built in onActivityResult. On success the avatar value returned by
     * the server replaces the cached account field and is saved to disk, while the header shows
     * the local file rather than loading the remote image. Both outcomes clear loading on the UI
     * thread.
     */
    private void uploadUserAvatar(String avatar, final File file) {
        new UpdateUserInfoHelper(avatar).setUpdateCallBack(new UpdateUserInfoHelper.UpdateCallBack() {
            @Override
            public void onSuccess(String avatar, String nickname, String message_push, String wx_number, String realname, String person_signature) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        MyApp.getInstance().accountInfo.avatar = avatar;
                        MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                        ImageLoader.with(MainActivity.this).load(file).into(iv_head);
                    }
                });
            }

            @Override
            public void failed(int failedCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        }).update();
    }

    /**
     * 获取绑定列表
     */
    private void getDeviceList() {
        // On success the network-error view is hidden, MyApp binds its service and the list is
        // handed to the adapter on the UI thread; a null list leaves the current rows. Failure
        // shows the network-error view, from which retryData reloads, and onComplete clears
        // loading.
        new DeviceInfoListGetHelper().setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {
            @Override
            public void onGet(final List<DeviceInfo> deviceInfoList) {
                hideNetworkError();
                MyApp.getInstance().bindService();
                if (deviceInfoList != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceListAdapter.setData(deviceInfoList);
                        }
                    });
                }
            }

            @Override
            public void failed(int failedCode) {
                showNetworkError();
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
        }).get();
    }

    /**
     * Binding a new device goes through addDevice, which checks readiness first; binding by quick
     * code opens QuickBindActivity directly.
     */
    private void selectBindType() {
        new BindDialog.Builder(getActivity())
                .setListener(new BindDialog.OnListener() {
                    @Override
                    public void bindNew() {
                        addDevice();
                    }

                    @Override
                    public void bindByQuickCode() {
                        startActivity(QuickBindActivity.class);
                    }
                })
                .create().show();
    }

    private void addDevice() {
        // When AppStateMonitor reports everything ready, Wi-Fi selection opens at once with
        // BindType_WiFi set to true. Otherwise PermissionRequestActivity runs first, and binding
        // continues only if it returns RESULT_OK, which it sets once Bluetooth, Wi-Fi, location
        // permission and location service are all on.
        if (AppStateMonitor.getInstance().isAllReady()) {
            Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
            intent.putExtra("BindType_WiFi", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PermissionRequestActivity.class);
            startActivityForResult(intent, new BaseActivity.ActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, @Nullable Intent data) {
                    if (resultCode == RESULT_OK) {
                        Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
                        intent.putExtra("BindType_WiFi", true);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * A bound entry opens DeviceMainActivity with its DeviceInfo. An unbound, scanned entry opens
     * SelectWiFiActivity with BindType_WiFi set to false and its BLE scan result attached.
     */
    public void onItemClick(int position) {
        DeviceInfo deviceInfo = deviceListAdapter.getItem(position);
        if (deviceInfo.isBond()) {
            Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
            intent.putExtra("DeviceInfo", deviceInfo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
            intent.putExtra("BindType_WiFi", false);
            intent.putExtra("BLE_Device", deviceInfo.bleScanResult);
            startActivity(intent);
        }
    }


    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        ViseLog.e(" onChildClick:" + childView.getId() + " position:" + position);
        // Dispatches on the two child ids registered in initView; any other id is ignored.
        switch (childView.getId()) {
            case R.id.btn_unbind: {
                ViseLog.e("--- unbind click");
                unbindDevice(deviceListAdapter.getItem(position));
            }
            break;
            case R.id.layout_item: {
                onItemClick(position);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked, int position) {
        // Only the switch_anfu switch is handled; it sends the new state for the device at that
        // position.
        switch (view.getId()) {
            case R.id.switch_anfu:
                ViseLog.e("onCheckedChanged :" + isChecked + " position:" + position);
                changeAnfuStatus(deviceListAdapter.getItem(position), isChecked);
                break;
            default:
                break;
        }
    }


    @Override
    public void retryData() {
        super.retryData();
        // Shows loading before reloading; getDeviceList's onComplete clears it.
        showLoading();
        getDeviceList();
    }


    private void changeAnfuStatus(final DeviceInfo deviceInfo, final boolean enable) {
        // Sends the "anfu_status" command keyed by the device's device_pid, with value "1" when
        // enabled and "0" otherwise. The callbacks take no action.
        new SendCmdHelper(deviceInfo.device_pid, "anfu_status", enable ? "1" : "0", null).setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void failed(int failedCode) {
            }

            @Override
            public void onComplete() {
            }
        }).send();
    }


    private void unbindDevice(final DeviceInfo deviceInfo) {
        // The confirm dialog cannot be cancelled by touch or Back and is dismissed by its own
        // listener. Confirming posts devuserid to the unbinding endpoint. Any response removes the
        // row without reading the body, failure shows the network-error view, noNetwork does
        // nothing, and completion clears loading.
        new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage(R.string.bind_remove_device_tip)
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        showLoading();
                        Map<String, String> param = new HashMap<>();
                        param.put("devuserid", deviceInfo.devuserid);
                        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/unbinding-dev", param, new MyHttpUtil.MyHttpCallBack() {
                            @Override
                            public void noNetwork() {
                            }

                            @Override
                            public void onResponse(String response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceListAdapter.removeItem(deviceInfo);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNetworkError();
                                    }
                                });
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
                        dialog.dismiss();
                    }
                })
                .create().show();
    }



    private void test() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wori.txt");
                try {
                    FileContentUtils.insert(saveFile.getAbsolutePath(), 6L, "gb".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
