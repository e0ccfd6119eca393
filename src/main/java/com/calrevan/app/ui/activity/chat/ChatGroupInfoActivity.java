/*
 * Shows the settings screen for the current device's group chat. The screen has a five-column grid
 * of members, a mic switch, a do-not-disturb switch, and buttons to change the background or clear
 * history. initData fetches the group info from the server and stores it in the shared
 * MyApp.getInstance().currentGroupInfo, and updateUI redraws the grid, switches and title from
 * that object. Toggling either switch posts a modify request; once the request completes, the
 * group info is fetched again, and a failed request flips the switch back. Clearing history
 * records a cut-off time, deletes local message rows and broadcasts ClearHistoryMsgEvent.
 */
package com.calrevan.app.ui.activity.chat;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.GroupInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.database.TranslateResultInfoDB;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.ClearHistoryMsgEvent;
import com.calrevan.app.event.DeviceMicChangedEvent;
import com.calrevan.app.ui.adapter.ChatPersonAdapter;
import com.calrevan.app.ui.dialog.MessageDialog;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;
import com.calrevan.widget.view.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatGroupInfoActivity extends BaseAppActivity implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Checked means the group's micflag is 1, and a toggle sends micflag "1" or "0" to the server.
     */
    @BindView(R.id.switch_mic)
    SwitchButton switch_mic;

    /**
     * Checked means message_push is anything but 1, so this switch shows the inverse of the push
     * flag.
     */
    @BindView(R.id.switch_disturb)
    SwitchButton switch_disturb;

    /**
     * Holds the member list taken from currentGroupInfo.qunuserinfo, and updateUI replaces it
     * whole each time.
     */
    ChatPersonAdapter chatPersonAdapter;


    @Override
    protected void initView() {
        setStatusBarWhite();
        setTitleBarBgColor(Color.WHITE);
        //设置标题颜色
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        //更换左边图标
        setLeftIcon(R.drawable.icon_back_new_dark);


        // Both buttons get a pressed-alpha effect, and their clicks go through the @OnClick
        // handler below.
        int[] viewsIds = new int[]{R.id.btn_change_bg,R.id.btn_clear_msg_history};
        for (int viewId : viewsIds) {
            View btnView = findViewById(viewId);
            AlphaHelper.setPressAlpha(btnView);
        }

        chatPersonAdapter = new ChatPersonAdapter();
        // Five members per row, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        chatPersonAdapter.bindToRecyclerView(recyclerView);
        chatPersonAdapter.setOnItemClickListener(this);

        // Each change of this switch sends the new state to the server at once, with no confirm
        // step.
        switch_mic.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                updateServerMicSwitch();
            }
        });

        switch_disturb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                updateServerPushSwitch();
            }
        });



    }


    @Override
    protected void initData() {
        // Passes isMicSwitch false, so the first load never posts DeviceMicChangedEvent.
        getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_group;
    }

    @OnClick({R.id.btn_change_bg,R.id.btn_clear_msg_history})
    @Override
    public void onClick(View view) {

        // Returns without acting when MyUtils.isFastClick() reports a rapid repeat tap.
        if (MyUtils.isFastClick()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.btn_change_bg) {
            startActivity(ChangeBgActivity.class);
        } else if (viewId == R.id.btn_clear_msg_history) {
            clearMsgHistory();
        }
    }

    private void clearMsgHistory() {
        // Auto-dismiss is off, so each listener callback below dismisses the dialog itself.
        new MessageDialog.Builder(getActivity())
                // 设置点击外部是否可以取消显示
                .setCancelable(false)
                .setAutoDismiss(false)
                // 设置提示内容
                .setMessage("确定清空？")
                // 设置监听事件
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();

                        // Dividing System.currentTimeMillis() by 1000 stores the cut-off for this
                        // device_pid in whole seconds, dropping the millisecond remainder.
                        MyCacheDiskUtils.getInstance().cacheHistoryMsgEndTime(MyApp.getInstance().currentDevice.device_pid, System.currentTimeMillis()/1000);

                        TranslateResultInfoDB translateResultInfoDB = new TranslateResultInfoDB();
                        // Removes every translation result row, while the unread-message deletion
                        // below is limited to this device_pid.
                        translateResultInfoDB.deleteAll();

                        UnreadChatMsgDB chatMsgDB = new UnreadChatMsgDB();
                        chatMsgDB.deleteByDevicePid(MyApp.getInstance().currentDevice.device_pid);

                        // Posted only after both deletions have run, so the event follows the
                        // cleared state.
                        EventBus.getDefault().post(new ClearHistoryMsgEvent());

                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {dialog.dismiss();}
                })
                .create().show();
    }

    /**
     * Reads everything from the shared currentGroupInfo, so it must run only after getGroupInfo
     * has stored a non-null value whose qunuserinfo list is also non-null, since its size() builds
     * the title.
     */
    private void updateUI(){
        chatPersonAdapter.setNewData(MyApp.getInstance().currentGroupInfo.qunuserinfo);

        switch_mic.setChecked(MyApp.getInstance().currentGroupInfo.micflag == 1, false);

        // Example: message_push 0 shows the switch on, and message_push 1 shows it off.
        switch_disturb.setChecked(MyApp.getInstance().currentGroupInfo.message_push != 1, false);

        // With three members in qunuserinfo, the title becomes 群成员（3）.
        setTitle("群成员（" + MyApp.getInstance().currentGroupInfo.qunuserinfo.size() + "）");
    }

    /**
     * 获取群信息
     * */
    private void getGroupInfo(String device_qunliao_id, boolean isMicSwitch) {

        // Sends only the group id; isMicSwitch is true only when called after a mic change, so
        // that DeviceMicChangedEvent is posted once the new state is stored.
        Map<String, String> params= new HashMap<>();
        params.put("device_qunliao_id", device_qunliao_id);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-qun-info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
                // A null parse result or null data leaves both the shared group info and the
                // screen unchanged.
                BaseObjJson<GroupInfo> groupInfoBaseListJson = GsonUtils.fromJson(jsonStr, new TypeToken<BaseObjJson<GroupInfo>>() {}.getType());
                if (groupInfoBaseListJson != null) {
                    GroupInfo groupInfo = groupInfoBaseListJson.data;
                    if (groupInfo != null) {
                        // The shared object is replaced before the isFinishing check, so it holds
                        // the fresh group info even when this screen is closing.
                        MyApp.getInstance().currentGroupInfo = groupInfo;

                        if (isMicSwitch) {
                            // Posted after currentGroupInfo is replaced, so receivers that read it
                            // find the new micflag.
                            EventBus.getDefault().post(new DeviceMicChangedEvent(MyApp.getInstance().currentDevice.device_pid));
                        }

                        if (isFinishing()) {
                            return;
                        }

                        // The views are updated through runOnUiThread rather than directly from
                        // the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI();
                            }
                        });
                    }
                }
            }

            // Failures change nothing, and the screen keeps its previous values.
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void noNetwork(){
            }

        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    private void updateServerMicSwitch(){
        // Captured before the request so that every rollback restores exactly the opposite of what
        // the user picked.
        final boolean checked = switch_mic.isChecked();

        // An offline device rejects the change locally: a toast is shown and the switch is flipped
        // back without sending any request.
        if (!MyApp.getInstance().currentDevice.isOnline()) {
            MyToastUtils.show(getString(R.string.operate_failed_offline));
            switch_mic.setChecked(!checked, false);
            return;
        }

        Map<String, String> params= new HashMap<>();
        params.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        params.put("micflag", checked ? "1" : "0");

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/modify-qun-info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) {
                    return;
                }

                // Restores the state from before the tap; for example, turning the switch on and
                // failing leaves it off.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch_mic.setChecked(!checked, false);
                    }
                });

            }

            @Override
            public void onComplete() {
                // Fetches the group info again with isMicSwitch true, which posts
                // DeviceMicChangedEvent after the new info is stored.
                getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id, true);
            }

            @Override
            public void noNetwork(){
            }

        });
    }

    private void updateServerPushSwitch() {
        final boolean checked = switch_disturb.isChecked();

        Map<String, String> params= new HashMap<>();
        params.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        params.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        // Inverse mapping: checked (disturb on) sends message_push "0" and unchecked sends "1",
        // matching the != 1 test in updateUI.
        params.put("message_push", checked ? "0" : "1");

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/modify-qun-info", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the switch to its state before the tap when the request fails.
                        switch_disturb.setChecked(!checked, false);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Fetches the group info again with isMicSwitch false, so no mic event is posted
                // for a push change.
                getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id, false);
            }

            @Override
            public void noNetwork(){
            }

        });
    }

    @Override
    public boolean needPlayFloating() {
        return true;
    }
}
