/*
 * Splash screen that starts up to three requests: app config for the splash image, the guide image
 * list and, only when a user token is stored, the device list. After a fixed delay it routes the
 * user using whatever those requests have stored in guideInfoArray and deviceInfoList by then. If
 * there are guide images and the guide has not been shown, the guide screen comes next. Otherwise
 * the stored token and the device count decide between login, a single device's page and the main
 * screen.
 */
package com.zenlavex.rocket.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;
import com.zenlavex.rocket.ui.activity.register.LoginActivity;
import com.zenlavex.rocket.utils.MySPUtils;
import com.zenlavex.rocket.utils.datahelper.DeviceInfoListGetHelper;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends AdapterHeightActivity {

    @BindView(R.id.iv_splash)
    ImageView iv_splash;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();

        // Routing waits 2000 ms and reads the fields as they stand then; a response that arrives
        // later has no effect on where the user goes.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                // The array stays null if the guide request has not returned, failed, or gave no
                // data, and an empty list gives length 0; both cases skip the guide.
                if (guideInfoArray != null && guideInfoArray.length > 0) {
                    boolean hasShown = MySPUtils.getInstance().getGuideHasShown();

                    if (hasShown) {
                        noGuide();
                    } else {
                        Intent intent = new Intent(getActivity(), GuideActivity.class);
                        intent.putExtra("Guide_Info_Array", guideInfoArray);
                        // The device is passed only when the list holds exactly one entry, the
                        // same rule noGuide uses.
                        if (deviceInfoList != null && deviceInfoList.size() == 1) {
                            intent.putExtra("DeviceInfo", deviceInfoList.get(0));
                        }
                        startActivityFinish(intent);
                    }
                } else {
                    noGuide();
                }

            }
        }, 2000);
    }

    @Override
    protected void initData() {

        getAppConfig();
        getGuideInfo();

        if (!TextUtils.isEmpty(MyApp.getInstance().getUserToken())) {
            getDeviceList();
        }

        // This is the URL saved by an earlier launch's config response, so the splash shows at
        // once; getAppConfig replaces it if a new one arrives in time.
        String startimg = MySPUtils.getInstance().getSplashURL();

        if (!TextUtils.isEmpty(startimg)) {
            ImageLoader.with(getActivity())
                    .load(startimg)
                    .placeholder(null)
                    .error(null)
                    .into(iv_splash);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * No token sends the user to login. With a token, exactly one device opens that device's page;
     * zero, several, or a list not yet loaded opens MainActivity.
     */
    private void noGuide() {

        String userToken = MyApp.getInstance().getUserToken();

        if (TextUtils.isEmpty(userToken)) {
            startActivityFinish(LoginActivity.class);
        } else {

            Intent intent;
            if (deviceInfoList != null && deviceInfoList.size() == 1) {
                ViseLog.e("---只有1个，进入该设备主页");
                intent = new Intent(getActivity(), DeviceMainActivity.class);
                intent.putExtra("DeviceInfo", deviceInfoList.get(0));
            } else {
                ViseLog.e("---进入主页");
                intent = new Intent(getActivity(), MainActivity.class);
            }
            startActivityFinish(intent);
        }

    }

    /**
     * Written by the guide request callback and read by the delayed routing runnable.
     */
    String[] guideInfoArray;

    private void getGuideInfo() {
        MyHttpUtil.doPost(MConfig.SERVER_URL + "app/guide", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                // The TypeToken keeps the String element type at runtime so Gson can build
                // BaseListJson<String>.
                Type type = new TypeToken<BaseListJson<String>>() {
                }.getType();
                BaseListJson<String> obj = GsonUtils.fromJson(response, type);

                // A null result or null data leaves the array null, which routing treats as no
                // guide.
                if (obj != null && obj.data != null) {
                    // The list is copied into a String[] so it can be put in the guide Intent as
                    // an array extra.
                    guideInfoArray = new String[obj.data.size()];
                    for (int i = 0; i < guideInfoArray.length; i++) {
                        guideInfoArray[i] = obj.data.get(i);
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void getAppConfig() {
        MyHttpUtil.doPost(MConfig.SERVER_URL + "app/info", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    // A response with no "data" object changes nothing; the cached splash image
                    // keeps showing.
                    if (data == null) {
                        return;
                    }
                    String startimg = data.optString("startimg");
                    if (!TextUtils.isEmpty(startimg)) {

                        // The image view is touched on the UI thread, and the isFinishing check
                        // skips the work once routing has already closed this screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (LaunchActivity.this.isFinishing()) {
                                    return;
                                }
                                ImageLoader.with(getActivity())
                                        .load(startimg)
                                        .into(LaunchActivity.this.iv_splash);

                                // Because of the early return above, the URL is cached only while
                                // the screen is still open; the next launch reads it in initData.
                                MySPUtils.getInstance().saveSplashURL(startimg);

                            }
                        });


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stays null for a logged-out user and until a non-null list is delivered.
     */
    List<DeviceInfo> deviceInfoList;

    private void getDeviceList() {

        new DeviceInfoListGetHelper()

                .setDeviceInfoCallBack(new DeviceInfoListGetHelper.DeviceInfoCallBack() {

                    @Override
                    public void onGet(List<DeviceInfo> list) {

                        // A null list leaves the previous value, but bindService runs either way.
                        if (list != null) deviceInfoList = list;

                        MyApp.getInstance().bindService();
                    }

                    @Override
                    public void failed(int failedCode) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
                .get();
    }


}
