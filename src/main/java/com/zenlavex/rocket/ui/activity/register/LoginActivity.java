/*
 * Entry screen for signing in, with two routes. Opening it clears the stored account in memory and
 * on disk, stops the main service's heartbeat, resets its socket, and registers the IWXAPI client.
 * The phone route checks an 11-character number with auth/is-mobile-register and opens the
 * password, registration or code screen according to the returned code. The WX route sends an auth
 * request through IWXAPI and receives the resulting code as a WXLoginEvent on EventBus. It then
 * exchanges that code at auth/we-login, either for an account, which opens MainActivity, or for
 * WXLoginInfo, which opens BindPhoneActivity.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AccountInfo;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.BaseResponse;
import com.zenlavex.rocket.bean.WXLoginInfo;
import com.zenlavex.rocket.common.ActivityStackManager;
import com.zenlavex.rocket.common.MyActivity;
import com.zenlavex.rocket.event.WXLoginEvent;
import com.zenlavex.rocket.ui.activity.MainActivity;
import com.zenlavex.rocket.utils.MyCacheDiskUtils;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing CancelAdapt opts this activity out of AutoSize's screen adaptation.
 */
public final class LoginActivity extends MyActivity implements CancelAdapt {

    @BindView(R.id.et_phone)
    EditText et_phone;


    /**
     * Created in registerWeixin and reused by the refresh receiver and by loginByWX.
     */
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the guarded registration in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // This needs the receiver registered in registerWeixin, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {

        registerWeixin();

        // Reaching this screen drops the in-memory account and removes the disk copy. If the main
        // service exists, it also stops its heartbeat and resets its socket.
        MyApp.getInstance().accountInfo = null;
        MyCacheDiskUtils.getInstance().removeAccountInfo();
        if (MyApp.getInstance().mainService != null) {
            MyApp.getInstance().mainService.stopHeartBeat();
            MyApp.getInstance().mainService.resetSocket();
        }
    }


    private void registerWeixin() {
        api = WXAPIFactory.createWXAPI(this, MConfig.WeiXin_APP_ID, true);
        api.registerApp(MConfig.WeiXin_APP_ID);
        // The receiver is registered only after api is assigned, so onReceive has a client to
        // re-register.
        registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Re-registers the app id with IWXAPI each time the filtered broadcast arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            api.registerApp(MConfig.WeiXin_APP_ID);
        }
    };

    @OnClick({R.id.btn_next, R.id.btn_wx})
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick())
            return;
        switch (view.getId()) {
            case R.id.btn_next:
                // Only the length is checked, so any 11 characters pass. "12345" (5 characters)
                // gets the error toast and no request is sent.
                if (et_phone.getText().toString().length() != 11) {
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

    private void checkAccount() {
        showLoading();
        // Declared final so the callback can put the same number into the next screen's "phone"
        // extra.
        final String phone = et_phone.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/is-mobile-register", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                BaseResponse baseResponse = GsonUtils.fromJson(json, BaseResponse.class);
                // A code outside the four branches below opens nothing, though onComplete still
                // dismisses the loading.
                if (baseResponse.code == MConfig.SuccessCode) {//用户存在，需要登录密码
                    Intent intent = new Intent(getActivity(), PasswordAuthActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);

                } else if (baseResponse.code == 2) {//用户不存在，需要注册
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);

                } else if (baseResponse.code == 3) {//进入验证码
                    Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else if (baseResponse.code == 4) {
                    MyToastUtils.show(getString(R.string.common_account_disable));
                    return;
                }
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null message into the text "null" instead of
                        // throwing.
                        MyToastUtils.show(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void noNetwork() {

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

    /**
     * 微信登录流程：
     * 1.请求微信登录，获取微信code（由 onWXLoginEvent 接收）
     * 2.获取code后，请求自己的服务器登录。
     */
    private void loginByWX() {

        // If the client is not installed, only a toast is shown and no loading is started.
        if (!api.isWXAppInstalled()) {
            //提醒用户没有安装微信客户端
            MyToastUtils.show(getString(R.string.login_weixin_not_installed));
        } else {
            // This loading stays up until onWXLoginEvent runs. A null code dismisses it; otherwise
            // weixinLogin shows loading again and its onComplete dismisses it.
            showLoading();

            final SendAuth.Req req = new SendAuth.Req();

            req.scope = "snsapi_userinfo";

            req.state = "wechat_sdk_demo_test";

            api.sendReq(req);

        }

    }

    /**
     * Delivered on the main thread, so showComplete and the follow-up request start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLoginEvent(WXLoginEvent wxLoginEvent) {
        String wxCode = wxLoginEvent.getWxCode();
        if (wxCode == null) {
            showComplete();
        } else {
            weixinLogin(wxCode);
        }
    }

    private void weixinLogin(String weixinId) {

        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("code", weixinId);

        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/we-login", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // The body is first parsed as BaseResponse only to read code and msg. The typed
                // parse below is chosen by that code.
                final BaseResponse baseResponse = GsonUtils.fromJson(json, BaseResponse.class);
                ViseLog.e(" we-login: " +  baseResponse.code);
                if (baseResponse.code == MConfig.SuccessCode) {
                    Type type = new TypeToken<BaseObjJson<AccountInfo>>() {
                    }.getType();
                    BaseObjJson<AccountInfo> obj = GsonUtils.fromJson(json, type);
                    ViseLog.e("token received");
                    // These are the same success steps as BindPhoneActivity.commitRegister: the
                    // account is set on MyApp, cached to disk, the stack is finished, then
                    // MainActivity is opened.
                    MyApp.getInstance().accountInfo = obj.data;
                    MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                    ActivityStackManager.getInstance().finishAllActivities();
                    startActivity(MainActivity.class);
                } else if (baseResponse.code == 2) {
                    // Code 2 carries WXLoginInfo instead of an account. It is passed as a
                    // serializable extra that BindPhoneActivity reads back under the same
                    // "WXLoginInfo" key.
                    Type type = new TypeToken<BaseObjJson<WXLoginInfo>>() {
                    }.getType();
                    BaseObjJson<WXLoginInfo> obj = GsonUtils.fromJson(json, type);
                    WXLoginInfo wxLoginInfo = obj.data;
                    Intent intent = new Intent(getActivity(),BindPhoneActivity.class);
                    intent.putExtra("WXLoginInfo",wxLoginInfo);
                    startActivityFinish(intent);
                }else{
                    // Any other code shows the server's msg on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show(baseResponse.msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void noNetwork() {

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
