/*
 * Collects a phone number and an SMS code for a password reset and passes them to
 * PasswordResetActivity. Tapping the countdown view checks that the number is 11 characters long,
 * then getCode posts it with type "reset" to auth/sms-verifycode. On success the countdown starts;
 * with no network or on a failure, onCodeFailed resets the countdown and shows a toast. The next
 * button forwards the phone, the code and this class's simple name as "LastActivity", which
 * PasswordResetActivity reads to pick its title and header image.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.zenlavex.widget.view.CountdownView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public final class PasswordForgetActivity extends AdapterHeightActivity {
    @BindView(R.id.et_phone)
    EditText mPhoneView;
    @BindView(R.id.et_code)
    EditText mCodeView;
    @BindView(R.id.btn_next)
    Button btn_next;

    @BindView(R.id.cv_countdown)
    CountdownView mCountdownView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_forget;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        // When the caller passes a non-empty phone, it is shown and locked so the reset uses that
        // number; otherwise the user types it.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            mPhoneView.setText(phone);
            mPhoneView.setEnabled(false);
        }
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.btn_next, R.id.cv_countdown})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.cv_countdown:
                // Only the length is checked: a 10-character entry resets the countdown view and
                // shows the phone error, and no request is sent.
                if (mPhoneView.getText().toString().length() != 11) {
                    mCountdownView.resetState();
                    toast(R.string.common_phone_input_error);
                    return;
                }
                getCode();
                break;
            case R.id.btn_next:
                Intent intent = new Intent(getActivity(),PasswordResetActivity.class);
                intent.putExtra("phone",mPhoneView.getText().toString());
                intent.putExtra("code",mCodeView.getText().toString());
                // PasswordResetActivity compares this value against class simple names to choose
                // between its reset and registration modes.
                intent.putExtra("LastActivity",PasswordForgetActivity.class.getSimpleName());
                startActivityFinish(intent);
                break;
        }
    }
    private void getCode() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mPhoneView.getText().toString());
        // The "reset" type tells this code request apart from the "register" request sent by
        // RegisterActivity.
        params.put("type", "reset");
        MyHttpUtil.doPost(MConfig.SERVER_URL+"auth/sms-verifycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                // The toast and the countdown both touch views, so they are posted to the main
                // thread.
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
                onCodeFailed("No network connection");
            }

            @Override
            public void onFailure(Exception e) {
                onCodeFailed("Failed to send verification code");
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
     * Shared failure path for getCode: it returns the countdown view to its idle state so a new
     * code can be requested, then shows the given message.
     */
    private void onCodeFailed(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCountdownView.resetState();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
