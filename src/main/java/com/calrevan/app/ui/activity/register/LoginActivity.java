/*
 * Entry screen for signing in by phone number or through WeChat. On start it clears the cached
 * account, stops the main service's heartbeat, resets its socket, and registers with the WeChat
 * SDK and EventBus. The phone path asks the server whether the number is registered and routes to
 * the password, registration or code screen by response code. The WeChat path sends an auth
 * request, gets the code back as a WXLoginEvent, and posts it to the server, which either returns
 * an account to store or asks for a phone binding. onDestroy undoes the EventBus and broadcast
 * registrations.
 */
package com.calrevan.app.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AccountInfo;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.WXLoginInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.event.WXLoginEvent;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LoginActivity extends MyActivity {

    @BindView(R.id.et_phone)
    EditText et_phone;
    /**
     * Created in registerWeixin during initData; loginByWX and the broadcast receiver both depend
     * on it being set.
     */
    private IWXAPI api;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MyApp.getInstance().PlayStateInited = false;

        final ImageView iv_bottom_left = findViewById(R.id.iv_bottom_left);
        final ImageView iv_bottom_right = findViewById(R.id.iv_bottom_right);

        iv_bottom_left.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) iv_bottom_left.getLayoutParams();
                layoutParams.width = (int) (0.448f * ScreenUtils.getScreenWidth());
                layoutParams.height = (int) (layoutParams.width * 1.0357143f);
                iv_bottom_left.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 =(FrameLayout.LayoutParams) iv_bottom_right.getLayoutParams();
                layoutParams1.width = (int) (0.424f * ScreenUtils.getScreenWidth());
                layoutParams1.height = (int) (layoutParams1.width * 0.9119497f);
                iv_bottom_right.setLayoutParams(layoutParams1);
            }
        });
    }

    @Override
    public boolean needPlayFloating() {
        return false;
    }

    @Override
    protected void initData() {
        registerWeixin();

        // The in-memory and on-disk account are cleared before any login starts, so a failed login
        // leaves no account behind.
        MyApp.getInstance().accountInfo = null;
        MyCacheDiskUtils.getInstance().removeAccountInfo();
        if(MyApp.getInstance().mainService != null){
            MyApp.getInstance().mainService.stopHeartBeat();
            MyApp.getInstance().mainService.resetSocket();
        }
    }

    /**
     * Registers the app id with WeChat again whenever the refresh broadcast arrives; it is
     * registered in registerWeixin and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // 将该app注册到微信
            api.registerApp(MConfig.WeiXin_APP_ID);
        }
    };

    private void registerWeixin() {
        // 通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, MConfig.WeiXin_APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(MConfig.WeiXin_APP_ID);
        // 监听微信启动广播，重新注册到微信
        registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    @OnClick({R.id.btn_next, R.id.btn_wx})
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }

        switch(view.getId()) {
            case R.id.btn_next:
                String phone = et_phone.getText().toString();
                // Only the length is checked: exactly 11 characters are required.
                if(phone.length() != 11){
                    toast(R.string.common_phone_input_error);
                    return;
                }
                checkAccount();
                break;
            case R.id.btn_wx:
                loginByWX();
                break;
        }
    }

    /**
     * Rereads the phone field and shows loading, which onComplete hides on the UI thread.
     */
    private void checkAccount() {
        showLoading();

        String phone = et_phone.getText().toString();
        Map<String, String> headParams = new HashMap<>();
        headParams.put("mobile", phone);
        String url = MConfig.SERVER_URL+"auth/is-mobile-register";
        MyHttpUtil.doPost(url, headParams, new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception e){
                MyToastUtils.show("登录失败，请稍后重试");
            }
            @Override
            public void noNetwork(){

            }
            @Override
            public void onResponse(String data) {
                BaseResponse response = GsonUtils.fromJson(data, BaseResponse.class);
                // SuccessCode leads to the password screen, 2 to registration, 3 to the SMS code
                // screen, and 4 to a disabled-account toast; any other code does nothing.
                if (response.code == MConfig.SuccessCode) {
                    Intent intent = new Intent(getActivity(), PasswordAuthActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else if (response.code == 2) {      // 没有注册
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else if (response.code == 3) {      // 未设置密码
                    Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else if (response.code == 4) {      // 账号禁用
                    MyToastUtils.show(getString(R.string.common_account_disable));
                }
            }
            @Override
            public void onComplete(){
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    private void loginByWX() {
        // Checked before showLoading, so a missing WeChat app never leaves the loading state
        // showing.
        if (!api.isWXAppInstalled()) {
            MyToastUtils.show(getString(R.string.login_weixin_not_installed));
            return;
        }
        showLoading();

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The result does not come back here; the code arrives later as a WXLoginEvent.
        api.sendReq(req);
    }

    /**
     * Delivered on the main thread. A null code ends loading without a server call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginEvent(WXLoginEvent event) {
        String wxCode = event.getWxCode();
        if(wxCode == null){
            showComplete();
        } else {
            weixinLogin(wxCode);
        }
    }

    private void weixinLogin(String wxCode) {
        showLoading();

        Map<String, String> headParams = new HashMap<>();
        headParams.put("code", wxCode);
        headParams.put("upush_device_token", MyApp.getInstance().getUPushDeviceToken());
        String url = MConfig.SERVER_URL+"auth/we-login";
        MyHttpUtil.doPost(url, headParams, new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception e){
            }
            @Override
            public void noNetwork(){

            }
            @Override
            public void onResponse(String data) {
                BaseResponse baseResponse = GsonUtils.fromJson(data, BaseResponse.class);
                ViseLog.e(" we-login: "+baseResponse.code);
                // On success the account is kept in memory and on disk, every tracked activity is
                // finished, and MainActivity is started.
                if(baseResponse.code == MConfig.SuccessCode){
                    TypeToken<BaseObjJson<AccountInfo>> beanType = new TypeToken<BaseObjJson<AccountInfo>>(){};
                    BaseObjJson<AccountInfo> json = GsonUtils.fromJson(data, beanType.getType());
                    ViseLog.e("token received");
                    MyApp.getInstance().accountInfo = json.data;
                    MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                    ActivityStackManager.getInstance().finishAllActivities();

                    startActivity(MainActivity.class);
                } else if(baseResponse.code == 2){
                    TypeToken<BaseObjJson<WXLoginInfo>> beanType = new TypeToken<BaseObjJson<WXLoginInfo>>(){};
                    BaseObjJson<WXLoginInfo> json = GsonUtils.fromJson(data, beanType.getType());
                    WXLoginInfo wxLoginInfo = json.data;

                    Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                    intent.putExtra("WXLoginInfo", wxLoginInfo);
                    startActivityFinish(intent);
                } else {
                    // Any other code shows the server's message.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show(baseResponse.msg);
                        }
                    });
                }
            }
            @Override
            public void onComplete(){
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Matches the registerReceiver call in registerWeixin, which runs from initData.
        unregisterReceiver(broadcastReceiver);
    }
}
