/*
 * Loads the preset chat backgrounds from get-default-back-pic into a three-column grid. Tapping
 * one posts set-back-pic with type 1 and that item's oldfilepath. When a reply comes back, the
 * code stores the item's background_url in the shared MyApp.currentGroupInfo. It also sets
 * iscurrent so only the tapped item is marked current, and redraws the grid on the UI thread.
 */
package com.zenlavex.rocket.ui.activity.chat;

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
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.SystemBgPicInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.adapter.SystemBgPicAdapter;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSystemBgActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener {

    SystemBgPicAdapter picAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_system_bg;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent(true);
        setTitleBarTransparent();
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        setLeftIcon(R.drawable.icon_back_new_dark);

        picAdapter = new SystemBgPicAdapter();
        // Three columns per row, with rows running vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
        picAdapter.bindToRecyclerView(recyclerView);
        picAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        loadSystemBgPics();
    }

    @OnClick({})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) {
            return;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Looks up the tapped item by its adapter position and sends it to the server as the new
        // background.
        updateServerSystemBg(picAdapter.getItem(position));
    }

    /**
     * Asks for the presets for the current device's group, so MyApp.currentDevice must be set.
     */
    private void loadSystemBgPics() {
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-default-back-pic", param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onResponse(String info) {
                        Type type = new TypeToken<BaseListJson<SystemBgPicInfo>>() {
                        }.getType();
                        BaseListJson<SystemBgPicInfo> obj = GsonUtils.fromJson(info, type);

                        // A reply that is null or has no data leaves the grid empty. Otherwise the
                        // list replaces the adapter's data on the UI thread.
                        if (obj != null && obj.data != null) {
                            final List<SystemBgPicInfo> bgPicInfoList = obj.data;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    picAdapter.setNewData(bgPicInfoList);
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

    private void updateServerSystemBg(final SystemBgPicInfo systemBgPicInfo) {
        // Opens the loading indicator, which onComplete closes on the UI thread.
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        param.put("type", "1");
        // Sends the preset's oldfilepath instead of a file. ChangeBgActivity sends type 2 with an
        // uploaded file.
        param.put("oldfilepath", systemBgPicInfo.oldfilepath);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/set-back-pic", param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onResponse(String info) {
                        // Any reply counts as success here, because the body is not read. The
                        // shared group info gets the preset's background_url.
                        MyApp.getInstance().currentGroupInfo.backgroundurl = systemBgPicInfo.background_url;
                        // Clears every item's flag before setting the tapped one, so exactly one
                        // item is current. Example: with flags 0,1,0, tapping the third item gives
                        // 0,0,1.
                        for (SystemBgPicInfo picInfo : picAdapter.getData()) {
                            picInfo.iscurrent = 0;
                        }
                        systemBgPicInfo.iscurrent = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flags change on the callback thread, but the grid redraw is
                                // done on the UI thread.
                                picAdapter.notifyDataSetChanged();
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
}
