/*
 * Splash screen that decides where the app starts. initData sends requests for guide image URLs
 * and app config, plus the device list for a logged-in user, without waiting between them. When
 * the config request completes, the privacy dialog appears if consent is missing; otherwise
 * startDelay waits 3 seconds and next routes to the guide, login, a single device's page or the
 * main screen. A launch with ShowChat and a DevicePid instead opens that device with chat shown.
 * If the device list has not arrived yet, that routing waits for it through waitForDevicelist.
 * guideInfoArray and deviceInfoList are filled by callbacks and read at routing time, so whatever
 * has arrived by then decides the route.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.mine.PrivacyActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.ui.dialog.PrivacyDialog;
import com.calrevan.app.utils.MySPUtils;
import com.calrevan.app.utils.datahelper.DeviceInfoListGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends MyActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @BindView(R.id.iv_splash)
    ImageView iv_splash;

    /**
     * Taken from the launch Intent; ShowChat together with DevicePid asks to open that device's
     * chat.
     */
    boolean showChat;
    String device_pid;
    /**
     * Null until the guide request answers; next treats null or empty as no guide.
     */
    String[] guideInfoArray;
    /**
     * Stays null while the device request is pending or for a logged-out user; startDelay reads
     * null as not yet arrived.
     */
    List<DeviceInfo>deviceInfoList;//需要判断是否有设备，
    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    protected void initData() {
        showChat = getIntent().getBooleanExtra("ShowChat", false);
        device_pid= getIntent().getStringExtra("DevicePid");
        getAppConfig();
        getGuideInfo();
        // Only a logged-in user's device list is requested, so for other users deviceInfoList
        // stays null.
        if (!TextUtils.isEmpty(MyApp.getInstance().getUserToken())){//已登录
            getDeviceList();
        }
    }

    private void noGuide() {
        if (TextUtils.isEmpty(MyApp.getInstance().getUserToken())) {//未登录
            startActivityFinish(LoginActivity.class);
        } else {//已登录
            Intent intent;
            // Exactly one device opens that device's page directly. Zero devices, several devices
            // or an unloaded list go to the main screen.
            if(deviceInfoList!=null&&deviceInfoList.size()==1){
                ViseLog.e("---只有1个，进入该设备主页");
                intent = new Intent(getActivity(), DeviceMainActivity.class);
                intent.putExtra("DeviceInfo", deviceInfoList.get(0));
            }else{
                ViseLog.e("---进入主页");
                intent = new Intent(getActivity(), MainActivity.class);
            }
            startActivityFinish(intent);
        }
    }

    private void getGuideInfo() {
        MyHttpUtil.doPost(MConfig.SERVER_URL + "app/guide", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                BaseListJson<String> baseListJson = GsonUtils.fromJson(response, new TypeToken<BaseListJson<String>>() {
                }.getType());
                if (baseListJson != null && baseListJson.data != null) {
                    // Copied into an array so it can travel to GuideActivity as a string array
                    // extra. A response that does not parse or has no data leaves the array null.
                    guideInfoArray=new String[baseListJson.data.size()];
                    for (int i = 0; i < guideInfoArray.length; i++) {
                        guideInfoArray[i] = baseListJson.data.get(i);
                    }

                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    private void getAppConfig() {
        MyHttpUtil.doPost(MConfig.SERVER_URL + "app/info", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object yields an empty string, which skips loading the image.
                    String startimg = data == null ? "" : data.optString("startimg");
                    if (!TextUtils.isEmpty(startimg)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response can land after the splash is closing, so loading
                                // into a finishing activity is skipped.
                                if (isFinishing()) {
                                    return;
                                }
                                // Cross-fades the server image over 1500 ms and stores its URL
                                // through saveSplashURL.
                                Glide.with(getActivity()).load(startimg).transition(DrawableTransitionOptions.withCrossFade(1500)).into
                                        (iv_splash);
                                MySPUtils.getInstance().saveSplashURL(startimg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onComplete() {
                // Routing starts only from this callback, so the config request gates the whole
                // splash. The dialog is posted with runOnUiThread because it must be shown on the
                // UI thread.
                if (!MySPUtils.getInstance().getPrivacyAgreed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyDialog();
                        }
                    });
                } else {
                    startDelay();
                }


            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void noNetwork() {

            }
        });
    }

    /**
     * 从服务器获取设备列表
     */
    private void getDeviceList() {
        new DeviceInfoListGetHelper().setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {
            @Override
            public void onGet(List<DeviceInfo> beanList) {
                // A null list is stored as empty so that later checks can tell an answered request
                // from a pending one.
                if (beanList != null) {
                    deviceInfoList = beanList;
                }else{
                    deviceInfoList=new ArrayList<>();
                }
                MyApp.getInstance().bindService();
            }

            @Override
            public void onComplete() {
                // A request that brought no list counts as an empty one, so the splash still moves on.
                if (deviceInfoList == null) {
                    deviceInfoList = new ArrayList<>();
                }
                // True only when startDelay ran before the list arrived. This finishes the
                // deferred chat routing, and falls back to next when no device matches device_pid.
                if (waitForDevicelist){
                    for (DeviceInfo info : deviceInfoList
                    ) {
                        if (info.device_pid.equals(device_pid)) {
                            Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                            intent.putExtra("DeviceInfo", info);
                            intent.putExtra("ShowChat", true);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    }
                    next();
                }
            }

            @Override
            public void failed(int code) {
            }
        }).get();

    }

    /**
     * Set by startDelay when chat routing has to wait for the device list.
     */
    boolean waitForDevicelist;

    private void showPrivacyDialog() {
        // Cannot be cancelled by back or outside taps. Confirm stores consent and starts the
        // delay; cancel finishes the splash.
        new PrivacyDialog.Builder(this).setAutoDismiss(true).setCancelable(false).setListener(new PrivacyDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                MySPUtils.getInstance().savePrivacyAgreed(true);//已经同意了
                startDelay();

            }

            @Override
            public void onCancel(BaseDialog dialog) {
                finish();
            }

            @Override
            public void onPrivacyClick() {
                ViseLog.e("---- onPrivacyClick");
                // Opens the privacy text without answering the dialog.
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
            }
        }).show();
    }

    private void startDelay() {
        // After 3000 ms, if chat was requested for a pid and the user is logged in, a matching
        // device opens with ShowChat and no match falls to next. A list still pending sets
        // waitForDevicelist and leaves routing to the device callback. All other cases run next.
        postDelayed(new Runnable() {
            @Override
            public void run() {//此处进行图片跳转
                if (showChat && !TextUtils.isEmpty(device_pid) && !TextUtils.isEmpty(MyApp.getInstance().getUserToken())){
                    if (deviceInfoList!=null){
                        for (DeviceInfo info: deviceInfoList
                        ) {
                            if (info.device_pid.equals(device_pid)){
                                Intent intent=new Intent(getActivity(),DeviceMainActivity.class);
                                intent.putExtra("DeviceInfo",info);
                                intent.putExtra("ShowChat",true);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                        next();
                    }else{
                        // 设备列表尚未返回，等待其回调后再跳转
                        waitForDevicelist=true;
                    }
                    return;
                }
                next();

            }
        }, 3000);
    }


    private void next() {
        // The guide appears only when the server returned at least one URL and it has not been
        // shown before. An empty list or a saved hasShown goes straight to noGuide.
        if (guideInfoArray != null && guideInfoArray.length > 0) {//有引导页
            boolean hasShown = MySPUtils.getInstance().getGuideHasShown();
            if (hasShown) {
                noGuide();
            } else {
                Intent intent = new Intent(getActivity(), GuideActivity.class);
                intent.putExtra("Guide_Info_Array", guideInfoArray);
                // A single device is passed on so that GuideActivity can open it after the guide.
                if (deviceInfoList!=null && deviceInfoList.size() == 1) {
                    intent.putExtra("DeviceInfo", deviceInfoList.get(0));
                }
                startActivityFinish(intent);
            }
        } else {
            noGuide();
        }
    }

    @Override
    public void onClick(View v) {

    }

}
