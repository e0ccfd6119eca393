/*
 * Collects the SMS code and gender for a new account on the phone number passed in, then opens
 * PasswordResetActivity to set the password. Tapping the countdown view checks that the number is
 * 11 characters long, and getCode then requests a "register" code from auth/sms-verifycode. On
 * success the countdown starts; with no network or on a failure it is reset, and a failure also
 * shows the error text. The next button only validates input and forwards the phone, code, gender
 * and this class's simple name, so PasswordResetActivity sends the registration request itself.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.CountdownView;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public final class RegisterActivity extends AdapterHeightActivity {
    @BindView(R.id.et_phone)
    EditText mPhoneView;
    @BindView(R.id.et_code)
    EditText mCodeView;
    @BindView(R.id.rg_gender)
    RadioGroup rg_gender;

    @BindView(R.id.cv_countdown)
    CountdownView mCountdownView;
    /**
     * Gender code sent at registration. It starts as "1" and the radio group listener sets it to
     * "0" or "1".
     */
    String gender = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        // The phone comes from the caller and cannot be edited here.
        mPhoneView.setText(getIntent().getStringExtra("phone"));
        mPhoneView.setEnabled(false);
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves the previous value.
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

    }

    @OnClick({R.id.btn_next,R.id.cv_countdown})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick())return;
        switch (v.getId()) {
            case R.id.cv_countdown:
                // A number that is not 11 characters long resets the countdown view and shows an
                // error without contacting the server.
                if (mPhoneView.getText().toString().length() != 11) {
                    mCountdownView.resetState();
                    toast(R.string.common_phone_input_error);
                    return;
                }
                getCode();
                break;
            case R.id.btn_next:
                    doRegister();
                break;
        }

    }

    private void getCode() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mPhoneView.getText().toString());
        // The "register" type tells this request apart from the "reset" code request in
        // PasswordForgetActivity.
        params.put("type", "register");
        MyHttpUtil.doPost(MConfig.SERVER_URL+"auth/sms-verifycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
                        mCountdownView.startCountDown();
                    }
                });

            }

            @Override
            public void noNetwork() {
                // With no network, the countdown is reset quietly, without a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCountdownView.resetState();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // An exception without a message falls back to toString, so the toast still shows
                // some text.
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCountdownView.resetState();
                        MyToastUtils.show(msg);
                    }
                });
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

    private void doRegister() {
        String phone = mPhoneView.getText().toString();
        // An empty phone or code stops here with a hint toast; the code is not checked against the
        // server at this point.
        if (TextUtils.isEmpty(phone)) {
            MyToastUtils.show(getString(R.string.common_phone_input_hint));
            return;
        }
        String code = mCodeView.getText().toString();
        if (TextUtils.isEmpty(code)) {
            MyToastUtils.show(getString(R.string.common_code_input_hint));
            return;
        }
        Intent intent = new Intent(getActivity(),PasswordResetActivity.class);
        intent.putExtra("phone",phone);
        // A LastActivity of this class's simple name puts PasswordResetActivity into register
        // mode, where it reads the code and gender back from the intent.
        intent.putExtra("LastActivity",RegisterActivity.class.getSimpleName());
        intent.putExtra("code",code);
        intent.putExtra("gender",gender);
        startActivityFinish(intent);
    }

}
