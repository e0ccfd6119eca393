/*
 * Home screen that lists the user's devices and lets the user open, bind, unbind or re-provision
 * them; it merges devices returned by the server with nearby Bluetooth devices found by a live
 * scan. Each resume schedules a refresh that reloads the list from the server, asks the server for
 * the unread-message count and starts the Bluetooth scan; each pause stops the scan and ends the
 * refresh. EventBus events update online state, anfu state and per-device message dots in place on
 * the adapter's list. The screen also changes the avatar through the camera or album and checks
 * for an app update from initData. Network and background callbacks hand their UI changes back to
 * the main thread with runOnUiThread.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.client.scan.DeviceScanCallBack;
import com.a1anwang.okble.client.scan.OKBLEScanManager;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AppVersionInfo;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.common.SpaceItemDecoration;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.DeviceAnfuStateChangedEvent;
import com.calrevan.app.event.DeviceOnlineStateChangedEvent;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.event.NotificationSystemEvent;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.ui.activity.binddevice.QuickBindActivity;
import com.calrevan.app.ui.activity.binddevice.SelectWiFiActivity;
import com.calrevan.app.ui.activity.binddevice.SelectWiFiActivity2;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.adapter.DeviceListAdapter;
import com.calrevan.app.ui.dialog.BindDialog;
import com.calrevan.app.ui.dialog.MenuDialog;
import com.calrevan.app.ui.dialog.MessageDialog;
import com.calrevan.app.utils.AppStateMonitor;
import com.calrevan.app.utils.GlideEngine;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoListGetHelper;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.app.utils.datahelper.UpdateUserInfoHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseActivity;
import com.calrevan.base.BaseDialog;
import com.calrevan.base.BaseRecyclerViewAdapter;
import com.calrevan.image.ImageLoader;
import com.calrevan.widget.view.SwitchButton;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own row-click, switch and pull-to-refresh listener, so the adapter and the refresh
 * layout call straight back into onChildClick, onCheckedChanged and onRefresh below.
 */
public class MainActivity extends MyActivity implements BaseRecyclerViewAdapter.OnChildClickListener, DeviceListAdapter.OnCheckedChangeListener, OnRefreshListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * Holds the merged list shown on screen: server devices set by getDeviceList plus BLE-only
     * entries inserted at the top by the scan callback.
     */
    public DeviceListAdapter deviceListAdapter;
    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    /**
     * Red dot on the account icon; hidden at start and toggled only by the unread-count request
     * through showUnreadDot and clearUnreadDot.
     */
    @BindView(R.id.view_msg_dot)
    View view_msg_dot;
    /**
     * Pull-to-refresh container whose onRefresh triggers getDeviceList; it is also started
     * programmatically from onResume.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Sends the user to the launcher without calling super, so this activity is not finished and
     * stays on the back stack.
     */
    @Override
    public void onBackPressed() {
        // 退到桌面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks registration first because EventBus throws if asked to unregister a subscriber it
        // does not hold.
        if (EventBus.getDefault().isRegistered(MainActivity.this)) {
            EventBus.getDefault().unregister(MainActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ViseLog.e("----- mainactivity onNewIntent");
    }

    @Override
    protected void initView() {
        // The guard keeps a second initView call from registering twice, which EventBus rejects;
        // onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(MainActivity.this)) {
            EventBus.getDefault().register(MainActivity.this);
        }
        setLeftIcon(R.drawable.icon_home_add);
        setRightIcon(R.drawable.icon_person);
        view_msg_dot.setVisibility(View.INVISIBLE);

        // 以mac地址为key
        scannedBLEDeviceList = new HashMap<>();
        okbleScanManager = new OKBLEScanManager(this);
        okbleScanManager.setScanCallBack(deviceScanCallBack);

        // 添加监听器
        deviceListAdapter = new DeviceListAdapter(this);
        deviceListAdapter.setOnCheckedChangeListener(this);
        // Three child ids route clicks to onChildClick: the row body opens the device, and the two
        // swipe-menu buttons unbind it or re-run Wi-Fi setup.
        deviceListAdapter.setOnChildClickListener(R.id.layout_item, this);
        deviceListAdapter.setOnChildClickListener(R.id.btn_unbind, this);
        deviceListAdapter.setOnChildClickListener(R.id.btn_change_wifi, this);
        // Leaves an 8 dp gap between rows, converted to pixels for the current screen density.
        recyclerview.addItemDecoration(new SpaceItemDecoration(AutoSizeUtils.dp2px(this, 8)));
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(deviceListAdapter);

        tv_nickname.setText(MyApp.getInstance().accountInfo.nickname);
        ViseLog.e(" 头像：" + MyApp.getInstance().accountInfo.avatar);
        ImageLoader.with(this).load(MyApp.getInstance().accountInfo.avatar).into(iv_head);
        refreshLayout.setEnableRefresh(true);
        // Blocks touches on the list while a refresh runs, so rows cannot be tapped while the data
        // under them is being replaced.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 延时刷新
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 300);
        getUnreadMsgNumber();
        // Scanning runs only while the screen is in the foreground; onPause stops it.
        okbleScanManager.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        okbleScanManager.stopScan();
        // Ends any refresh still showing so it is not left spinning when the user returns; the
        // null check covers a pause before the view was bound.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void initData() {
        checkAppVersion();
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        ViseLog.e("---- onRefresh");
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationSystemEvent(NotificationSystemEvent event) {
        getUnreadMsgNumber();
    }

    /**
     * Marks the first device whose device_pid matches as online or offline and redraws; when the
     * new state is "1", the full list is reloaded as well so the server's fresh data replaces the
     * local copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOnlineStateChangedEvent(DeviceOnlineStateChangedEvent event) {
        List<DeviceInfo> list = deviceListAdapter.getData();
        if (list == null) {
            return;
        }
        for (DeviceInfo deviceInfo : list) {
            if (deviceInfo.device_pid.equals(event.getDevice_pid())) {
                deviceInfo.isonline = event.getIsonline();
                ViseLog.e("deviceInfo.isonline:" + deviceInfo.isonline);
                deviceListAdapter.notifyDataSetChanged();
                break;
            }
        }
        // 设备上线时重新获取设备列表
        if (event.getIsonline().equals("1")) {
            getDeviceList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationNewMsgEvent(NotificationNewMsgEvent event) {
        List<DeviceInfo> list = deviceListAdapter.getData();
        if (list == null) {
            return;
        }

        List<UnreadChatMsgInfo> unreadChatMsgInfoList = new UnreadChatMsgDB().queryAll();

        for (DeviceInfo deviceInfo : list) {
            // Resets first so a device whose unread messages were cleared loses its dot.
            deviceInfo.showMsgDot = false;
            if (unreadChatMsgInfoList == null || unreadChatMsgInfoList.isEmpty()) {
                continue;
            }
            for (UnreadChatMsgInfo unreadChatMsgInfo : unreadChatMsgInfoList) {
                if (deviceInfo.device_pid.equals(unreadChatMsgInfo.device_pid)) {
                    deviceInfo.showMsgDot = true;
                    break;
                }
            }
        }
        deviceListAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceAnfuStateChangedEvent(DeviceAnfuStateChangedEvent event) {
        if (deviceListAdapter.getData() == null) return;
        for (DeviceInfo deviceInfo : deviceListAdapter.getData()) {
            if (deviceInfo.device_pid.equals(event.getDevice_pid())) {
                deviceInfo.anfu_status = event.anfu_status;
                deviceInfo.anfu_music_id = event.anfu_music_id + "";
                deviceInfo.anfu_music_flag = event.anfu_music_flag + "";
                deviceInfo.anfu_volume = event.anfu_volume + "";
                deviceInfo.anfu_light_flag = event.anfu_light_flag + "";
                deviceInfo.anfu_light_brightness = event.anfu_light_brightness + "";
                deviceInfo.anfu_light_color = event.anfu_light_color + "";
                deviceInfo.anfu_music_timer = event.anfu_music_timer + "";
                deviceInfo.anfu_light_timer = event.anfu_light_timer + "";
                deviceInfo.anfu_music_name = event.anfu_music_name;
                deviceListAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    @OnClick({2131296621, 2131296360, 2131296361, 2131296623})
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_edit_head:
                new MenuDialog.Builder(getActivity())
                        // 设置选择列表
                        .setList(R.string.common_take_a_picture, R.string.common_from_album)
                        // 设置点击按钮后不关闭对话框
                        .setAutoDismiss(false)
                        .setListener(new MenuDialog.OnListener() {

                            @Override
                            public void onSelected(BaseDialog dialog, int position, Object object) {
                                dialog.dismiss();
                                // Positions follow the setList order: 0 is take a picture, 1 is
                                // choose from album.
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
            case R.id.btn_add_empty:
            // Both add buttons share the same bind-mode dialog as the toolbar's left icon.
            case R.id.btn_add_device:
                selectBindType();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:" + requestCode);
        // 结果回调
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    // Both pickers allow a single image, so anything other than exactly one result
                    // is ignored.
                    if (selectList != null && selectList.size() == 1) {
                        // The compressed path is used because both pickers turn on compression; a
                        // blank path or a missing file stops the upload silently.
                        String path = selectList.get(0).getCompressPath();
                        ViseLog.e("图片路径:" + path);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                showLoading();
                                // Reading and base64-encoding the image runs on a worker thread to
                                // keep the file I/O off the main thread; uploadUserAvatar's
                                // callbacks return to the UI thread themselves.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 把文件转成base64
                                        String base64Pic = "data:image/png;base64," + EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(file));
                                        uploadUserAvatar(base64Pic, file);
                                    }
                                }).start();
                            }
                        }
                    }
                    break;

            }
        }

    }

    //  从相册选图片
    private void selectPicFromAlbum() {
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            ViseLog.e(" 权限满足");
            // Single selection with a forced 1:1 crop, PNG output and compression; images under
            // 100 KB are left uncompressed.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(1)
                    .previewImage(true)    // 是否可预览图片
                    .enableCrop(true)
                    .isCamera(false)         // 是否显示拍照按钮
                    .compress(true)  //压缩
                    .imageFormat(".png")
                    .rotateEnabled(false)     // 裁剪时是否可旋转图片
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100) //小于100kb不压缩
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // quick is true when the permission was denied permanently; then only
                            // the system settings page can grant it, so the user is sent there
                            // after the toast.
                            if (quick) {
                                MyToastUtils.showErrorToast("需要开启存储权限才能选择照片哦");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                MyToastUtils.showErrorToast("需要开启权限才能选择照片哦");
                            }
                        }
                    });

        }
    }

    // 拍摄图片
    private void takePhoto() {
        if (XXPermissions.isHasPermission(this, Permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)
                    .compress(true)
                    .imageFormat(".png")
                    .rotateEnabled(false)     // 裁剪时是否可旋转图片
                    .withAspectRatio(1, 1)
                    .minimumCompressSize(100) //小于100kb不压缩
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                MyToastUtils.showErrorToast("需要开启相机权限才能拍照哦");
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                MyToastUtils.showErrorToast("需要开启权限才能拍照哦");
                            }
                        }
                    });
        }
    }

    /**
     * Sends the base64 avatar through UpdateUserInfoHelper. On success the account's avatar field
     * takes the server's returned value and is cached to disk, while the header shows the local
     * file that was just uploaded. On failure only the loading view is closed.
     */
    private void uploadUserAvatar(String base64Pic, File file) {
        new UpdateUserInfoHelper(base64Pic).setUpdateCallBack(
                new UpdateUserInfoHelper.UpdateCallBack() {
                    @Override
                    public void onSuccess(String avatar, String mPhoneNumber, String nickname, String gender, String age, String channel) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                MyApp.getInstance().accountInfo.avatar = avatar;
                                // Caches the whole account info so the new avatar survives a
                                // restart, not just this screen.
                                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                                ImageLoader.with(MainActivity.this).load(file).into(iv_head);
                            }
                        });
                    }

                    @Override
                    public void failed(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }
                }
        ).update();
    }


    /**
     * Fetches the bound devices from the server and replaces the adapter's data. Each callback
     * first returns if the activity is finishing, because the response can arrive after the screen
     * is gone. Rows get their message dot from the local unread table before display.
     */
    private void getDeviceList() {
        new DeviceInfoListGetHelper().setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {
            @Override
            public void onGet(List<DeviceInfo> deviceInfoList) {
                if (isFinishing()) {
                    return;
                }
                // 清除可能存在的无网络错误提示
                hideNetworkError();
                // A successful fetch also asks the application to bind its service.
                MyApp.getInstance().bindService();
                // A null list leaves the current rows unchanged; an empty list clears them and
                // shows the empty layout.
                if (deviceInfoList != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<UnreadChatMsgInfo> unreadChatMsgInfoList = new UnreadChatMsgDB().queryAll();
                            for (DeviceInfo deviceInfo : deviceInfoList) {
                                deviceInfo.showMsgDot = false;
                                if (unreadChatMsgInfoList == null || unreadChatMsgInfoList.isEmpty()) {
                                    continue;
                                }
                                for (UnreadChatMsgInfo unreadChatMsgInfo : unreadChatMsgInfoList) {
                                    if (deviceInfo.device_pid.equals(unreadChatMsgInfo.device_pid)) {
                                        deviceInfo.showMsgDot = true;
                                        break;
                                    }
                                }
                            }
                            deviceListAdapter.setData(deviceInfoList);
                            // 列表已被替换，允许扫描结果重新加入
                            scannedBLEDeviceList.clear();
                            if (deviceInfoList.isEmpty()) {
                                findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(int code) {
                if (isFinishing()) {
                    return;
                }
                // On failure the network-error view replaces the list, and the empty layout is
                // hidden so the two do not overlap.
                showNetworkError();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.layout_empty).setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the refresh indicator for up to 1000 ms before closing it, then
                        // hides any loading view opened by retryData or the avatar flow.
                        refreshLayout.finishRefresh(1000);
                        showComplete();
                    }
                });
            }
        }).get();
    }


    /**
     * 绑定模式
     */
    private void selectBindType() {
        new BindDialog.Builder(getActivity())
                .setListener(new BindDialog.OnListener() {
                    @Override
                    public void bindNew() {
                        // 添加设备
                        addDevice();
                    }

                    @Override
                    public void bindByQuickCode() {
                        // 快速绑定
                        startActivity(QuickBindActivity.class);
                    }
                })
                .create().show();
    }

    /**
     * 添加设备
     */
    private void addDevice() {
        // 条件都满足时直接进入配网页面
        if (AppStateMonitor.getInstance().isAllReady()) {
            Intent intent = new Intent(getActivity(), SelectWiFiActivity2.class);
            // BindType_WiFi true tells the setup screen this is a Wi-Fi-only bind with no BLE
            // device attached, unlike onItemClick's unbound branch.
            intent.putExtra("BindType_WiFi", true);
            startActivity(intent);
        } else {
            // 进入权限检查和请求页面
            startActivityForResult(new Intent(MainActivity.this, PermissionRequestActivity.class), new BaseActivity.ActivityCallback() {
                @Override
                public void onActivityResult(int resultCode, @Nullable Intent data) {
                    if (resultCode == BaseActivity.RESULT_OK) {
                        Intent intent = new Intent(getActivity(), SelectWiFiActivity2.class);
                        intent.putExtra("BindType_WiFi", true);
                        startActivity(intent);
                    }
                }
            });
        }
    }


    /**
     * Bound devices open DeviceMainActivity with the whole DeviceInfo; unbound rows, which come
     * from the BLE scan, open SelectWiFiActivity with BindType_WiFi false and the scanned device
     * passed as a Parcelable.
     */
    public void onItemClick(int position) {
        // 跳转到 设备主界面
        DeviceInfo deviceInfo = deviceListAdapter.getItem(position);
        if (deviceInfo.isBond()) {
            // 已绑定
            Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
            intent.putExtra("DeviceInfo", deviceInfo);
            startActivity(intent);
        } else {
            // 未绑定
            Intent intent = new Intent(getActivity(), SelectWiFiActivity.class);
            intent.putExtra("BindType_WiFi", false);
            intent.putExtra("BLE_Device", (android.os.Parcelable) deviceInfo.bleScanResult);
            startActivity(intent);
        }
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View childView, int position) {
        ViseLog.e(" onChildClick:" + childView.getId() + " position:" + position);
        switch (childView.getId()) {
            case R.id.layout_item:
                onItemClick(position);
                break;
            case R.id.btn_unbind:
                ViseLog.e("--- unbind click");
                // The swipe menu is closed before acting so the row is not left open after the
                // dialog or the next screen.
                closeMenu(position);
                unbindDevice(deviceListAdapter.getItem(position));
                break;
            case R.id.btn_change_wifi:
                closeMenu(position);
                // Changing Wi-Fi reuses the full add-device flow rather than a per-device screen.
                addDevice();
                break;
        }
    }


    /**
     * Finds the row's root view by adapter position and assumes it is a SwipeMenuLayout; the view
     * is null when the row is scrolled off screen, and then there is nothing to close.
     */
    private void closeMenu(int position) {
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) recyclerview.getLayoutManager().findViewByPosition(position);
        if (swipeMenuLayout != null) {
            // 关闭菜单
            swipeMenuLayout.quickClose();
        }
    }


    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked, int position) {
        switch (button.getId()) {
            case R.id.switch_anfu:
                ViseLog.e("onCheckedChanged :" + isChecked + " position:" + position);
                // 安抚开关 变化
                changeAnfuStatus(deviceListAdapter.getItem(position), isChecked);
                break;
        }
    }


    @Override
    public void retryData() {
        super.retryData();
        showLoading();
        getDeviceList();
    }

    /**
     * 改变安抚播放的状态。
     */
    private void changeAnfuStatus(DeviceInfo deviceInfo, final boolean value) {
        showLoading();
        String action_value = (value ? "1" : "0") + deviceInfo.anfu_music_flag + deviceInfo.anfu_light_flag;
        // 发送设置安抚模式命令
        new SendCmdHelper(deviceInfo.device_pid, "anfu_control", action_value, null).setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void onSuccess() {
            }

            // On failure the local anfu_status is set to 0 when value was true and to 1 when it
            // was false, and the list is redrawn.
            @Override
            public void failed(int cmdRetCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 操作本地数据 刷新界面
                        deviceInfo.anfu_status = value ? 0 : 1;
                        deviceListAdapter.notifyDataSetChanged();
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
        }).send();

    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside it, then posts
     * the row's devuserid to the unbind endpoint.
     */
    private void unbindDevice(final DeviceInfo deviceInfo) {
        new MessageDialog.Builder(getActivity())
                .setCancelable(false)
                .setAutoDismiss(false)
                .setMessage(R.string.bind_remove_device_tip)
                .setListener(new MessageDialog.OnListener() {

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        showLoading();
                        Map<String, String> params = new HashMap<>();
                        params.put("devuserid", deviceInfo.devuserid);
                        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/unbinding-dev", params, new MyHttpUtil.MyHttpCallBack() {
                            @Override
                            public void onResponse(String result) {
                                // Skips the update if the user left the screen while the request
                                // was in flight.
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 移除列表数据
                                        deviceListAdapter.removeItem(deviceInfo);
                                        if (deviceListAdapter.getData() != null && !deviceListAdapter.getData().isEmpty()) {
                                            findViewById(R.id.layout_empty).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                                        }
                                        // 处理悬浮面板等
                                        if (MyApp.getInstance().currentDevice != null && MyApp.getInstance().currentDevice.device_pid.equals(deviceInfo.device_pid)) {
                                            MyApp.getInstance().currentDevice = null;
                                            removePlayFloating();
                                            // 处理播放器
                                            PlayManager playManager = MyApp.getInstance().mainService.playManager;
                                            // Stops the shared music player only when it is
                                            // playing type 1 and its status is start or resume;
                                            // other play types and paused or stopped states are
                                            // left alone.
                                            if (playManager != null &&
                                                    playManager.playStateInfo != null &&
                                                    playManager.playStateInfo.playtype == 1 &&
                                                    (playManager.playStateInfo.playstatus == PlayManager.PlayStatus_Start || playManager.playStateInfo.playstatus == PlayManager.PlayStatus_Resume)) {
                                                playManager.musicPlayer.stop();
                                            }
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyToastUtils.showErrorToast("解绑失败，请稍后重试");
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showComplete();
                                    }
                                });

                            }

                            @Override
                            public void noNetwork() {

                            }
                        });
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    // 是否需要显示浮动悬浮面板
    @Override
    public boolean needPlayFloating() {
        return false;
    }

    ///////////// ble /////////
    // 以mac地址为key
    Map<String, BLEScanResult> scannedBLEDeviceList;
    OKBLEScanManager okbleScanManager;
    /**
     * Scan results can arrive off the main thread, so the adapter insert is posted with
     * runOnUiThread while the map check and put happen in the callback itself.
     */
    DeviceScanCallBack deviceScanCallBack = new DeviceScanCallBack() {
        @Override
        public void onBLEDeviceScan(final BLEScanResult bleScanResult, int i) {
            // Keeps only devices whose advertised name contains either configured BLE name;
            // devices with no name are skipped.
            if (bleScanResult.getBluetoothDevice().getName() != null && (bleScanResult.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME) || bleScanResult.getBluetoothDevice().getName().contains(MConfig.DEVICE_BLE_NAME2))) {
                if (!scannedBLEDeviceList.containsKey(bleScanResult.getMacAddress())) {
                    // 缓存到内存
                    scannedBLEDeviceList.put(bleScanResult.getMacAddress(), bleScanResult);

                    // A new DeviceInfo carries only the scan result, which is what onItemClick
                    // later passes to SelectWiFiActivity.
                    final DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.bleScanResult = bleScanResult;


                    // 刷新到列表
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加入到第一个
                            ViseLog.e("扫描到新设备 :" + deviceInfo.bleScanResult.getBluetoothDevice().getName() + " " + (deviceInfo.bleScanResult.getMacAddress()));
                            // New scanned devices go to index 0 so they appear above the server
                            // list.
                            deviceListAdapter.addItem(0, deviceInfo);
                        }
                    });

                }
            }

        }

        @Override
        public void onFailed(int i) {

        }

        @Override
        public void onStartSuccess() {

        }
    };

    /////////////////////////////////// 检查app版本 ////////////////////////////
    // 检查APP版本
    private void checkAppVersion() {
        Map<String, String> param = new HashMap<>();
        param.put("deviceType", "1"); //设备类型
        param.put("version", AppUtils.getAppVersionName()); //当前版本
        param.put("channel", "0"); //渠道码
        MyHttpUtil.doGet(MConfig.SERVER_URL + "app/version", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (isFinishing()) return;
                // The TypeToken keeps the generic type so Gson can fill data as an AppVersionInfo.
                Type type = new TypeToken<BaseObjJson<AppVersionInfo>>() {
                }.getType();
                try {
                    BaseObjJson<AppVersionInfo> baseObjJson = GsonUtils.fromJson(result, type);
                    if (baseObjJson.data != null) {
                        final AppVersionInfo appVersionInfo = baseObjJson.data;
                        if (!TextUtils.isEmpty(appVersionInfo.version) && !TextUtils.isEmpty(appVersionInfo.download_url)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hasNewVersion(appVersionInfo);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) return;

            }

            @Override
            public void onComplete() {
                if (isFinishing()) return;

            }

            @Override
            public void noNetwork() {
                if (isFinishing()) return;
            }
        });
    }

    /**
     * Builds the dialog text by joining update_logs with newlines, for example ["Fix A", "Fix B"]
     * gives "Fix A\nFix B". A blank title falls back to "新版本" and a blank message to "赶快更新吧".
     */
    private void hasNewVersion(final AppVersionInfo appVersionInfo) {
        if (TextUtils.isEmpty(appVersionInfo.download_url)) return;
        String logs = "";
        if (appVersionInfo.update_logs != null) {
            for (int i = 0; i < appVersionInfo.update_logs.length; i++) {
                if (i > 0) {
                    logs += "\n";
                }
                logs += appVersionInfo.update_logs[i];
            }
        }
        if (TextUtils.isEmpty(appVersionInfo.update_log)) {
            appVersionInfo.update_log = "新版本";
        }
        if (TextUtils.isEmpty(logs.trim())) {
            logs = "赶快更新吧";
        }
        // When is_force is 1 the cancel button is removed and confirm does not dismiss, so the
        // dialog stays on screen after opening the browser and the user cannot close it.
        if (appVersionInfo.is_force == 1) {
            new MessageDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setAutoDismiss(false)
                    .setTitle(appVersionInfo.update_log)
                    .setMessage(logs)
                    .setCancel(null)
                    .setConfirm("去升级")
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            if (!appVersionInfo.download_url.startsWith("http")) {
                                appVersionInfo.download_url = "http://" + appVersionInfo.download_url;
                            }
                            Uri content_url = Uri.parse(appVersionInfo.download_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                        }
                    }).create().show();
        } else {
            new MessageDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setAutoDismiss(false)
                    .setConfirm("去升级")
                    .setTitle(appVersionInfo.update_log)
                    .setMessage(logs)
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            if (!appVersionInfo.download_url.startsWith("http")) {
                                appVersionInfo.download_url = "http://" + appVersionInfo.download_url;
                            }
                            Uri content_url = Uri.parse(appVersionInfo.download_url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Hides the account icon's unread dot; called when the server count is zero or less.
     */
    public void clearUnreadDot() {
        view_msg_dot.setVisibility(View.INVISIBLE);
    }

    public void showUnreadDot() {
        view_msg_dot.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server for the unread-message count and shows the dot for any count above zero.
     * Example: 3 shows it and 0 hides it. A null body or null data leaves the dot unchanged, and
     * failure callbacks do nothing.
     */
    private void getUnreadMsgNumber() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "user/message-noread-number", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                if (isFinishing()) return;
                final Type type = new TypeToken<BaseObjJson<Integer>>() {
                }.getType();
                BaseObjJson<Integer> baseObjJson = GsonUtils.fromJson(result, type);
                if (baseObjJson != null) {
                    final Integer number = baseObjJson.data;
                    if (number != null) {
                        ViseLog.e(" unread number:" + number);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (number > 0) {
                                    showUnreadDot();
                                } else {
                                    clearUnreadDot();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork() {

            }
        });
    }
}
