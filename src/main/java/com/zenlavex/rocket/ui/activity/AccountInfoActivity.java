/*
 * Shows the logged-in account's avatar, nickname and phone number, plus a list of the user's
 * devices, on the fragment_mine layout. initView fills the header from MyApp's accountInfo and
 * attaches the device adapter. initData then fetches devices through DeviceInfoListGetHelper and
 * shows them on the UI thread. The right title icon opens the push message list, and logout closes
 * the activity stack before opening the login screen.
 */
package com.zenlavex.rocket.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.common.ActivityStackManager;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.mine.PushMsgListActivity;
import com.zenlavex.rocket.ui.activity.register.LoginActivity;
import com.zenlavex.rocket.ui.adapter.MyDeviceListAdapter;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.datahelper.DeviceInfoListGetHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class AccountInfoActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.iv_head)
    ImageView iv_head;
    @BindView(R.id.tv_nickname)
    TextView tv_nickname;
    @BindView(R.id.tv_phone)
    TextView tv_phone;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    MyDeviceListAdapter deviceListAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_device_arrow)
    ImageView iv_device_arrow;

    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        setTitleBarTransparent();
        setLeftIcon(R.drawable.icon_back_new_dark);
        setRightIcon(R.drawable.icon_mine_msg);

        // Assumes accountInfo is non-null when this screen opens; there is no guard here.
        tv_nickname.setText(MyApp.getInstance().accountInfo.nickname);
        tv_phone.setText(MyApp.getInstance().accountInfo.mobile);
        ImageLoader.with(this).load(MyApp.getInstance().accountInfo.avatar).into(iv_head);

        deviceListAdapter = new MyDeviceListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // bindToRecyclerView attaches the adapter to the list, so a later setNewData redraws it.
        deviceListAdapter.bindToRecyclerView(recyclerView);
        deviceListAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {
        loadDeviceList();
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(this, PushMsgListActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.tv_logout,})
    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so logout runs only once.
        if (MyUtils.isFastClick())
            return;
        // Every activity on the managed stack is finished first, so Back from the login screen
        // cannot return to account pages.
        ActivityStackManager.getInstance().finishAllActivities();
        startActivityFinish(LoginActivity.class);
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    private void loadDeviceList() {
        DeviceInfoListGetHelper deviceInfoListGetHelper = new DeviceInfoListGetHelper();
        // The callback is set before get() is called on the chained helper, so the result has
        // somewhere to go. Failure and completion are ignored.
        deviceInfoListGetHelper.setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {
            @Override
            public void onGet(List<DeviceInfo> deviceInfoList) {
                // Adapter updates are moved onto the UI thread rather than relying on the thread
                // the helper calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list keeps whatever the adapter already shows.
                        if (deviceInfoList != null) {
                            deviceListAdapter.setNewData(deviceInfoList);
                        }
                    }
                });
            }

            @Override
            public void failed(int failedCode) {

            }

            @Override
            public void onComplete() {

            }
        }).get();
    }


}
