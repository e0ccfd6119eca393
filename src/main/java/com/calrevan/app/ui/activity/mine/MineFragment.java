/*
 * Reads the account's nickname, mobile and avatar from MyApp.getInstance().accountInfo into the
 * header and fills a list of the user's devices. The list data arrives asynchronously from
 * DeviceInfoListGetHelper and is handed to the adapter on the UI thread. A boolean argument given
 * to newInstance decides whether the title bar shows a working back arrow. The title bar's right
 * icon and the rows open message, password, permission, privacy, feedback and about screens.
 * Logout finishes every activity in the stack before starting login.
 */
package com.calrevan.app.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrevan.image.ImageLoader;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.common.MyFragment;
import com.calrevan.app.ui.activity.mine.PushMsgListActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.ui.adapter.MyDeviceListAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoListGetHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Tab at index 4 of DeviceMainActivity. Shows the account, a collapsible device list and logout.
 * Also the content of AccountInfoActivity, where it shows a back arrow.
 */
public class MineFragment extends MyFragment<MyActivity> implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Argument key written by newInstance and read by isShowBack.
     */
    private static final String KEY_SHOW_BACK = "ShowBack";

    /**
     * @param showBack true when the fragment is a screen of its own (a back arrow closes it),
     *                 false as a tab
     */
    public static MineFragment newInstance(boolean showBack) {
        MineFragment fragment = new MineFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_BACK, showBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without an arguments bundle (the plain constructor) this is false, so the fragment behaves
     * as a tab.
     */
    private boolean isShowBack() {
        return getArguments() != null && getArguments().getBoolean(KEY_SHOW_BACK, false);
    }

    @BindView(R.id.iv_head)
    ImageView iv_head;

    @BindView(R.id.tv_nickname)
    TextView tv_nickname;


    @BindView(R.id.tv_phone)
    TextView tv_phone;


    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.iv_device_arrow)
    ImageView iv_device_arrow;

    /**
     * Bound to the RecyclerView in initView and filled by loadDeviceList. The list starts empty
     * until the helper returns.
     */
    MyDeviceListAdapter deviceListAdapter;


    /**
     * accountInfo must already be set in MyApp, because its fields are read without a null check.
     */
    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        setTitleBarTransparent();
        // The back drawable is set only when a back arrow is wanted, and the left item's
        // visibility follows the same flag, so in tab mode nothing shows on the left.
        if (isShowBack()) {
            setLeftIcon(R.drawable.icon_back_new_dark);
        }
        setTitleBarLeftVisible(isShowBack());
        setTitleBarTitleVisible(false);
        // The right icon opens PushMsgListActivity, the same screen as the layout_push_msg row.
        setRightIcon(R.drawable.icon_mine_msg);


        tv_nickname.setText(MyApp.getInstance().accountInfo.nickname);
        tv_phone.setText(MyApp.getInstance().accountInfo.mobile);

        ImageLoader.with(this).load(MyApp.getInstance().accountInfo.avatar).into(iv_head);
        //设备列表
        deviceListAdapter = new MyDeviceListAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attaches the adapter to the list, so later setNewData calls redraw it.
        deviceListAdapter.bindToRecyclerView(recyclerView);

        deviceListAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData() {

        loadDeviceList();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * In tab mode the left item is hidden and a click does nothing, so the host activity is never
     * closed from here.
     */
    @Override
    public void onLeftClick(View v) {
        if (isShowBack()) {
            getAttachActivity().finish();
        }
    }

    @Override
    public void onRightClick(View v) {

        Intent intent = new Intent(getAttachActivity(), PushMsgListActivity.class);
        startActivity(intent);
    }

    @Override
    @OnClick({R.id.layout_devicelist, R.id.btn_logout, R.id.layout_push_msg, R.id.layout_change_pwd,
            R.id.layout_permission, R.id.layout_privacy, R.id.layout_feedback, R.id.layout_about})
    public void onClick(View v) {
        // Taps that MyUtils.isFastClick() flags are dropped, so one double tap does not open the
        // same screen twice.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_devicelist:

                // Toggles the device list. Showing it turns the arrow to 90 degrees, and hiding it
                // turns the arrow back to 0.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    iv_device_arrow.setRotation(0);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    iv_device_arrow.setRotation(90);
                }
                break;

            case R.id.layout_push_msg:
                startActivity(new Intent(getAttachActivity(), PushMsgListActivity.class));
                break;

            case R.id.layout_change_pwd:
                startActivity(new Intent(getAttachActivity(), ChangePWDAuthCodeActivity.class));
                break;

            case R.id.layout_permission:
                startActivity(new Intent(getAttachActivity(), PermissionActivity.class));
                break;

            case R.id.layout_privacy:
                startActivity(new Intent(getAttachActivity(), PrivacyActivity.class));
                break;

            case R.id.layout_feedback:
                startActivity(new Intent(getAttachActivity(), FeedbackActivity.class));
                break;

            case R.id.layout_about:
                startActivity(new Intent(getAttachActivity(), AboutActivity.class));
                break;

            case R.id.btn_logout:

                // Every activity in the stack is finished before the login screen opens, so back
                // from login cannot return to device screens.
                ActivityStackManager.getInstance().finishAllActivities();
                getAttachActivity().startActivityFinish(LoginActivity.class);
                break;
        }
    }

    /**
     * Item child clicks are received but have no effect.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }


    /*
     * 设备列表
     */
    private void loadDeviceList() {

        new DeviceInfoListGetHelper().setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {
            @Override
            public void onGet(final List<DeviceInfo> deviceInfoList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
