/*
 * Links a WX login to a phone number. The user first requests an SMS code of type "bind" for the
 * typed number, and a response starts the countdown. Tapping bind then posts the phone, the code,
 * and the openid and access_token from the WXLoginInfo extra to auth/we-login. A response with
 * account data is stored on MyApp and in the disk cache, the activity stack is finished and
 * MainActivity is opened. The radio group keeps the chosen gender in a field as "0" or "1".
 */
package com.zenlavex.rocket.ui.activity.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AccountInfo;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.bean.WXLoginInfo;
import com.zenlavex.rocket.common.ActivityStackManager;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.MainActivity;
import com.zenlavex.rocket.utils.MyCacheDiskUtils;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.CountdownView;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 1.请求登录接口 带上验证码和openid token，此时已经登录成功，进入首页
 * 2.请求短信验证码接口
 */
public final class BindPhoneActivity extends AdapterHeightActivity {
    @BindView(R.id.et_phone)
    EditText et_phone;

    @BindView(R.id.et_code)
    EditText et_code;

    @BindView(R.id.rg_gender)
    RadioGroup rg_gender;

    @BindView(R.id.cv_countdown)
    CountdownView cv_countdown;

    /**
     * Set from the "WXLoginInfo" serializable extra in initData, which LoginActivity fills when
     * auth/we-login answers with code 2. commitRegister reads its openid and access_token, so the
     * extra must be present.
     */
    private WXLoginInfo wxLoginInfo;

    /**
     * Starts as "1", the value rb_gender_1 maps to. A checked id other than the two radio buttons
     * leaves it unchanged.
     */
    String gender = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent();

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_gender_0:
                        gender = "0";
                        break;
                    case R.id.rb_gender_1:
                        gender = "1";
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        wxLoginInfo = (WXLoginInfo) getIntent().getSerializableExtra("WXLoginInfo");

    }

    @OnClick({ R.id.btn_bind, R.id.cv_countdown})
    @Override
    public void onClick(View view) {
        // Taps that MyUtils.isFastClick flags are dropped before any request is sent.
        if (MyUtils.isFastClick())
            return;
        switch (view.getId()) {

            case R.id.btn_bind:
                commitRegister();
                break;
            case R.id.cv_countdown:
                getCode();
                break;
        }
    }

    private void commitRegister() {
        String phone = et_phone.getText().toString();
        // Only emptiness is checked for the phone and the code; no length or format check is made
        // before posting.
        if (TextUtils.isEmpty(phone)) {
            MyToastUtils.show(getString(R.string.common_phone_input_hint));
            return;
        }

        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            MyToastUtils.show(getString(R.string.common_code_input_hint));
            return;
        }

        // The loading shown here is dismissed in onComplete.
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("sms_code", code);
        params.put("openid", wxLoginInfo.openid);
        params.put("access_token",wxLoginInfo.access_token);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/we-login", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                Type type = new TypeToken<BaseObjJson<AccountInfo>>() {
                }.getType();
                BaseObjJson<AccountInfo> baseResponse = GsonUtils.fromJson(json, type);
                // A body that fails to parse or carries no account data is reported with the
                // code-input hint, and the user stays on this screen.
                if (baseResponse == null || baseResponse.data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToastUtils.show(getString(R.string.common_code_input_hint));
                        }
                    });
                    return;
                }
                ViseLog.e("token received");
                // The account is set in memory first and then cached to disk from that same
                // reference.
                MyApp.getInstance().accountInfo = baseResponse.data;
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                // The stack is finished before MainActivity is started, so the newly started
                // MainActivity is not among the activities being closed.
                ActivityStackManager.getInstance().finishAllActivities();
                startActivity(MainActivity.class);
            }

            @Override
            public void onFailure(final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception's toString, which includes its class name, is shown as the
                        // toast.
                        MyToastUtils.show(e.toString());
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

    private void getCode() {
        // The same emptiness check as commitRegister guards the code request. Its type "bind"
        // differs from the "reset" type that AuthCodeActivity sends to the same endpoint.
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            MyToastUtils.show(getString(R.string.common_phone_input_hint));
            return;
        }

        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "bind");

        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/sms-verifycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                // The response body is not read, so any onResponse shows the sent hint and starts
                // the countdown. A failure leaves the countdown idle, so the code can be requested
                // again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
                        cv_countdown.startCountDown();
                    }
                });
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
