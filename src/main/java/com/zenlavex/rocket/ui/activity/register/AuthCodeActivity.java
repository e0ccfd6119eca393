/*
 * Verifies a reset code for the phone number passed in the "phone" extra. initData posts that
 * number with type "reset" to auth/sms-verifycode and keeps the returned data as authCode. As the
 * user types, a four-character input is compared with that stored value. A match opens
 * PasswordResetActivity carrying the phone, the code, and this class's simple name under
 * "LastActivity". The input's height is also set once after layout.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseResponse;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class AuthCodeActivity extends AdapterHeightActivity {

    @BindView(R.id.et_code)
    EditText et_code;

    private String phone;
    private String authCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_code;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        // Posting defers the resize until et_code has been laid out, since getWidth returns 0
        // before that. For example, a width of 1000 px with 20 dp = 60 px gives 1000 − 300 = 700
        // and a height of 175 px. The cast requires et_code's parent to be a FrameLayout, or it
        // throws ClassCastException.
        et_code.post(new Runnable() {
            @Override
            public void run() {
                int width = et_code.getWidth();
                int padding = AutoSizeUtils.dp2px(getActivity(), 20.0F);
                int with = width - padding * 5;
                int height = with / 4;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et_code.getLayoutParams();
                layoutParams.height = height;
                et_code.setLayoutParams(layoutParams);
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Nothing happens until exactly 4 characters are entered and authCode has arrived.
                // A non-matching 4-character code does nothing, so the user can keep editing.
                if (s != null && s.length() == 4 && authCode != null) {
                    if (s.equals(authCode)) {
                        Intent intent = new Intent(getActivity(), PasswordResetActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("LastActivity", AuthCodeActivity.class.getSimpleName());
                        intent.putExtra("code", authCode);
                        startActivityFinish(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The same phone value is sent in the code request and later forwarded to
        // PasswordResetActivity.
        phone = getIntent().getStringExtra("phone");
        getCode();
    }

    @Override
    public void onClick(View view) {

    }

    private void getCode() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "reset");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/sms-verifycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String json) {
                BaseResponse baseResponse = GsonUtils.fromJson(json, BaseResponse.class);
                // authCode is written here and read in afterTextChanged. Until this response
                // arrives it is null, and typed input is ignored.
                authCode = (String) baseResponse.data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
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
                        // This ends the loading shown at the start of getCode.
                        showComplete();
                    }
                });
            }
        });
    }
}
