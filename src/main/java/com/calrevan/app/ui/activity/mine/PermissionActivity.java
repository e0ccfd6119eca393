/*
 * Lists four runtime permission groups with their grant state and lets the user request one by
 * tapping its row. initData builds the list, sets each entry's granted flag from the current
 * system state and hands the list to the adapter. onResume re-checks the adapter's entries and
 * redraws them, so a change made in system settings shows when the user returns. Tapping a row
 * that is not granted starts a request, whose callback updates that row or, after a permanent
 * denial, shows a hint and opens the app's settings page.
 */
package com.calrevan.app.ui.activity.mine;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrevan.app.R;
import com.calrevan.app.bean.PermissionInfo;
import com.calrevan.app.common.CustomDividerItemDecoration;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.PermissionAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 权限界面的管理
 */
public class PermissionActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Created in initView; onResume reads its data, so it must exist before the first onResume.
     */
    PermissionAdapter permissionAdapter;


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every entry because the state may have changed elsewhere, for example on the
        // settings page opened after a permanent denial; notifyDataSetChanged then redraws all
        // rows.
        refreshPermissionGrantStatus(permissionAdapter.getData());
        permissionAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        permissionAdapter = new PermissionAdapter();
        permissionAdapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(CustomDividerItemDecoration.createVertical(this, Color.parseColor("#DCDDE6"), AutoSizeUtils.dp2px(this, 0.5f)));
        recyclerView.setAdapter(permissionAdapter);
    }

    @Override
    protected void initData() {
        // The order of add calls is the row order (camera, location, storage, microphone), so
        // positions 0 to 3 in onItemClick refer to these entries.
        List<PermissionInfo> permissionInfoList = new ArrayList<>();
        PermissionInfo permissionInfo0 = new PermissionInfo();
        permissionInfo0.title = "允许小歌豚访问你的相机信息";
        permissionInfo0.desc = "用于拍摄图片等功能";
        permissionInfo0.permission = PermissionConstants.CAMERA;
        permissionInfoList.add(permissionInfo0);
        PermissionInfo permissionInfo1 = new PermissionInfo();
        permissionInfo1.title = "允许小歌豚访问你的位置信息";
        permissionInfo1.desc = "用于扫描蓝牙绑定小歌豚设备等功能";
        permissionInfo1.permission = PermissionConstants.LOCATION;
        permissionInfoList.add(permissionInfo1);
        PermissionInfo permissionInfo2 = new PermissionInfo();
        permissionInfo2.title = "允许小歌豚访问你的文件系统";
        permissionInfo2.desc = "用于缓存歌曲音乐等功能";
        permissionInfo2.permission = PermissionConstants.STORAGE;
        permissionInfoList.add(permissionInfo2);
        PermissionInfo permissionInfo3 = new PermissionInfo();
        permissionInfo3.title = "允许小歌豚使用你的麦克风";
        permissionInfo3.desc = "用于录制语音创作歌曲等功能";
        permissionInfo3.permission = PermissionConstants.MICROPHONE;
        permissionInfoList.add(permissionInfo3);

        // Flags are set before setNewData, so the first draw already shows the correct state.
        refreshPermissionGrantStatus(permissionInfoList);

        permissionAdapter.setNewData(permissionInfoList);
    }

    /**
     * 刷新权限的状态
     */
    private void refreshPermissionGrantStatus(List<PermissionInfo> permissionInfoList) {
        if (permissionInfoList != null) {
            for (PermissionInfo permissionInfo : permissionInfoList) {
                // getPermissions expands the group into its Android permissions, and isGranted is
                // true only when all of them are granted; one missing permission leaves the row
                // ungranted.
                permissionInfo.granted = PermissionUtils.isGranted(PermissionConstants.getPermissions(permissionInfo.permission));
            }
        }
    }

    @OnClick({})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PermissionInfo item = permissionAdapter.getItem(position);
        // Tapping a granted row does nothing, so only ungranted rows trigger a system request.
        if (item.granted) {
            return;
        }
        requestPermission(position);
    }

    /**
     * The callback captures this position and entry: on grant it sets the flag and redraws only
     * that row.
     */
    private void requestPermission(int position) {
        PermissionInfo permissionInfo = permissionAdapter.getItem(position);
        PermissionUtils.permission(permissionInfo.permission).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                LogUtils.e(" onGranted MICROPHONE");
                permissionInfo.granted = true;
                permissionAdapter.notifyItemChanged(position);
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // A non-empty forever-denied list means the system will no longer show the dialog,
                // so the user is sent to the app settings page after a toast. The microphone group
                // gets its own string, and the other groups reuse the row title. A plain denial is
                // only logged and the row stays ungranted.
                if (!permissionsDeniedForever.isEmpty()) {
                    LogUtils.e("MICROPHONE被永久禁止");
                    MyToastUtils.show(PermissionConstants.MICROPHONE.equals(permissionInfo.permission) ? getString(R.string.permission_microphone_required) : permissionInfo.title);
                    PermissionUtils.launchAppDetailsSettings();
                } else {
                    LogUtils.e("MICROPHONE被禁止");
                }
            }
        }).request();
    }
}
