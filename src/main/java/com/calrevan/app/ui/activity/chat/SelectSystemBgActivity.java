/*
 * Lists the server's default background pictures for the current device's group chat in a
 * three-column grid and lets the user pick one. initData loads the list from get-default-back-pic
 * into the adapter. A tap sends the chosen picture's oldfilepath to set-back-pic with type "1",
 * and a loading indicator stays up until that request completes. On a response, the shared
 * currentGroupInfo.backgroundurl is updated, the iscurrent flags in the adapter's data are reset
 * so only the tapped item is marked, and the grid is redrawn.
 */
package com.calrevan.app.ui.activity.chat;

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
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.SystemBgPicInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.adapter.SystemBgPicAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSystemBgActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Owns the picture list, whose items carry the iscurrent flag that marks the active
     * background.
     */
    SystemBgPicAdapter picAdapter;

    @Override
    protected void initView() {
        setStatusBarTransparent(true);

        //Title栏透明
        setTitleBarTransparent();

        //设置标题颜色
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        //更换左边图标
        setLeftIcon(R.drawable.icon_back_new_dark);

        picAdapter = new SystemBgPicAdapter();
        // Three pictures per row, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        picAdapter.bindToRecyclerView(recyclerView);
        picAdapter.setOnItemClickListener(this);

    }

    @Override
    protected void initData() {
        loadSystemBgPics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_system_bg;
    }

    @OnClick({})
    @Override
    public void onClick(View view) {
        // 防止快速点击
        if (MyUtils.isFastClick()) {
            return;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item at the tapped position goes straight to the update, so tapping the
        // already-current picture still sends a request.
        SystemBgPicInfo systemBgPicInfo = picAdapter.getItem(position);

        updateServerSystemBg(systemBgPicInfo);
    }

    private void loadSystemBgPics(){

        Map<String, String> params= new HashMap<>();
        // Only the group id is sent; the response's data list replaces the adapter contents, and a
        // null body or null list leaves the grid as it was.
        params.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/get-default-back-pic", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
                if (isFinishing()) {
                    return;
                }

                BaseListJson<SystemBgPicInfo> baseListJson = GsonUtils.fromJson(jsonStr, new TypeToken<BaseListJson<SystemBgPicInfo>>() {}.getType());
                if(baseListJson!=null){

                    List<SystemBgPicInfo> bgPicInfoList = baseListJson.data;
                    if(bgPicInfoList!=null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                picAdapter.setNewData(bgPicInfoList);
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
                if(isFinishing())
                    return;

            }

            @Override
            public void noNetwork(){
            }

        });

    }

    private void updateServerSystemBg(final SystemBgPicInfo systemBgPicInfo){
        // Paired with showComplete in onComplete, so the indicator stays up until the request
        // ends.
        showLoading();

        Map<String, String> params= new HashMap<>();
        params.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        params.put("type", "1");
        params.put("oldfilepath", systemBgPicInfo.oldfilepath);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-msg/set-back-pic", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String jsonStr) {
                if (isFinishing()) {
                    return;
                }

                // The response body is not parsed, so reaching onResponse counts as success, and
                // the shared group info takes the picture's background_url so that other screens
                // read the new background.
                MyApp.getInstance().currentGroupInfo.backgroundurl = systemBgPicInfo.background_url;

                List<SystemBgPicInfo> bgPicInfoList = picAdapter.getData();
                // Clears every flag first and then marks the chosen item, so exactly one item ends
                // with iscurrent 1; for example, A(1), B(0) with B tapped becomes A(0), B(1).
                for (SystemBgPicInfo bgPicInfo : bgPicInfoList) {
                    bgPicInfo.iscurrent = 0;
                }

                systemBgPicInfo.iscurrent = 1;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) {
                    return;
                }
                // Shows a failure toast, leaving the flags and the shared background unchanged.
                MyToastUtils.show("设置失败");
            }

            @Override
            public void onComplete() {
                if(isFinishing())
                    return;

                // showComplete is run through runOnUiThread, after the isFinishing check.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });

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
