/*
 * Shows the current chat group's members in a five-column grid, along with switches for microphone
 * and do-not-disturb and a button that opens ChangeBgActivity. Its display comes from the shared
 * MyApp.currentGroupInfo. If that is null, initData fetches it from the server first. Each switch
 * toggle posts that single field to modify-qun-info and flips the switch back if the network is
 * missing or the request fails. It then fetches the group info again in onComplete, which redraws
 * the screen from the server's state.
 */
package com.zenlavex.rocket.ui.activity.chat;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.GroupInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.ChatPersonAdapter;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.SwitchButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ChatGroupInfoActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener {

    ChatPersonAdapter chatPersonAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.switch_disturb)
    SwitchButton switch_disturb;
    @BindView(R.id.switch_mic)
    SwitchButton switch_mic;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_group;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        setTitleBarBgColor(Color.WHITE);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        setLeftIcon(R.drawable.icon_back_new_dark);

        chatPersonAdapter = new ChatPersonAdapter();
        // Five columns per row, with rows running vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false));
        chatPersonAdapter.bindToRecyclerView(recyclerView);
        chatPersonAdapter.setOnItemClickListener(this);

        // Every toggle sends an update at once. Both switches post to the same endpoint but send
        // different fields.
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
        // Reuses the cached group info when it exists. Otherwise it fetches by the current
        // device's group id, so currentDevice must be set.
        if (MyApp.getInstance().currentGroupInfo != null) {
            updateUI();
        } else {
            getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id);
        }
    }

    @OnClick({R.id.btn_change_bg})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_change_bg:
                startActivity(ChangeBgActivity.class);
                break;
        }

    }

    /**
     * Copies the shared group info into the views. The microphone switch is on only when micflag
     * is 1. The disturb switch shows the inverse of message_push: 1 leaves it off, while 0 or any
     * other value turns it on. The title counts qunuserinfo, so that list must not be null.
     */
    private void updateUI() {
        chatPersonAdapter.setNewData(MyApp.getInstance().currentGroupInfo.qunuserinfo);
        switch_mic.setChecked(MyApp.getInstance().currentGroupInfo.micflag == 1, false);
        switch_disturb.setChecked(MyApp.getInstance().currentGroupInfo.message_push != 1, false);

        //标题
        setTitle("群成员（" + MyApp.getInstance().currentGroupInfo.qunuserinfo.size() + "）");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Parses the reply as BaseObjJson<GroupInfo> and replaces the shared group info, then redraws
     * on the UI thread. A reply that is null or has no data leaves the old info and the screen as
     * they were.
     */
    private void getGroupInfo(String groupid) {
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", groupid);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-qun-info", param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onResponse(String info) {
                        Type type = new TypeToken<BaseObjJson<GroupInfo>>() {
                        }.getType();
                        BaseObjJson<GroupInfo> obj = GsonUtils.fromJson(info, type);

                        if (obj != null && obj.data != null) {

                            MyApp.getInstance().currentGroupInfo = obj.data;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI();
                                }
                            });

                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onComplete() {

                    }


                });
    }

    private void updateServerMicSwitch() {
        // Reads the state once at the start. Every callback below then uses the value that was
        // sent, even if the switch moves again while the request is in progress.
        boolean checked = switch_mic.isChecked();
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        // Example: turning the switch on sends micflag "1". If the request fails, the callback
        // sets the switch back to off.
        param.put("micflag", checked ? "1" : "0");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/modify-qun-info", param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch_mic.setChecked(!checked, false);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String info) {
                        // Updates the local copy only when one exists. The refetch in onComplete
                        // replaces it with the server's state in either case.
                        if (MyApp.getInstance().currentGroupInfo != null) {
                            MyApp.getInstance().currentGroupInfo.micflag = checked ? 1 : 0;
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch_mic.setChecked(!checked, false);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Fetches the group info again after every request that completes, so the
                        // switches end up matching what the server holds.
                        getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id);
                    }

                });
    }

    private void updateServerPushSwitch() {
        boolean checked = switch_disturb.isChecked();
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        param.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        // The value is inverted: turning do-not-disturb on sends message_push "0", and turning it
        // off sends "1". This matches how updateUI reads the field back.
        param.put("message_push", checked ? "0" : "1");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/modify-qun-info", param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch_disturb.setChecked(!checked, false);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String info) {
                        if (MyApp.getInstance().currentGroupInfo != null) {
                            // Stores the same inverted value in the local copy, so updateUI shows
                            // the switch as the user left it.
                            MyApp.getInstance().currentGroupInfo.message_push = checked ? 0 : 1;
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch_disturb.setChecked(!checked, false);
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        getGroupInfo(MyApp.getInstance().currentDevice.device_qunliao_id);
                    }

                });
    }


}
