/*
 * Takes a new password twice and either completes a registration or resets a password, then signs
 * in with the new password. initView reads the "LastActivity" extra to set the title, and only the
 * RegisterActivity case turns on register mode. doCommit checks that both fields are filled and
 * equal, then calls doRegister or doResetPwd. Each of these posts to the server and, on a
 * response, runs doLogin on the main thread. doLogin posts to auth/loginbymobile, stores the
 * returned AccountInfo on MyApp and in the disk cache, finishes all activities and opens
 * MainActivity.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.jpush.PushClient;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.AccountInfo;
import com.zenlavex.rocket.bean.BaseObjJson;
import com.zenlavex.rocket.common.ActivityStackManager;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.MainActivity;
import com.zenlavex.rocket.utils.MyCacheDiskUtils;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码界面
 */
public final class PasswordResetActivity extends AdapterHeightActivity {
    /**
     * phone and smsCode are read from the intent in initData; doResetPwd sends both and doLogin
     * sends phone.
     */
    String phone;
    String smsCode;
    @BindView(R.id.imageview_top)
    ImageView imageview_top;

    /**
     * True only when this screen is opened from RegisterActivity; in doCommit it selects
     * doRegister over doResetPwd.
     */
    boolean register;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.et_password_reset_password1)
    EditText mPasswordView1;
    @BindView(R.id.et_password_reset_password2)
    EditText mPasswordView2;

    @BindView(R.id.btn_commit)
    Button mCommitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        String lastActivity = getIntent().getStringExtra("LastActivity");
        // The extra holds a caller's simple class name. A value matching none of the three cases
        // leaves tv_title unchanged and register false.
        if (lastActivity.equals(AuthCodeActivity.class.getSimpleName())) {
            tv_title.setText(getString(R.string.login_welcome_setting_pwd));
        } else if (lastActivity.equals(PasswordForgetActivity.class.getSimpleName())) {
            tv_title.setText(getString(R.string.login_set_new_pwd));
            // The forget-password path also swaps the header image.
            imageview_top.setBackgroundResource(R.drawable.image_top_2);
        } else if (lastActivity.equals(RegisterActivity.class.getSimpleName())) {
            tv_title.setText(getString(R.string.login_last_step));
            register = true;
        }
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        smsCode = getIntent().getStringExtra("code");
    }

    @OnClick({R.id.btn_commit})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_commit:
                doCommit();
                break;
        }
    }

    private void doCommit() {
        String password1 = mPasswordView1.getText().toString();
        String password2 = mPasswordView2.getText().toString();
        // If either field is empty, this stops with the password hint. For example, "abc" and
        // "abd" both pass this check but fail the equality test below, so nothing is sent.
        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            MyToastUtils.show(getString(R.string.common_password_input_hint));
            return;
        }
        if (!password1.equals(password2)) {
            MyToastUtils.show(getString(R.string.register_password_input_error));
            return;
        }
        // Example: arriving from RegisterActivity sets register, so a matching pair goes to
        // doRegister; arriving from PasswordForgetActivity or AuthCodeActivity sends it to
        // doResetPwd.
        if (register) {
            doRegister();
        } else {
            doResetPwd();
        }
    }

    private void doRegister() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Registration reads phone, code and gender directly from the intent; only
        // RegisterActivity supplies gender.
        params.put("mobile", getIntent().getStringExtra("phone"));
        params.put("password", mPasswordView1.getText().toString());
        params.put("re_password", mPasswordView1.getText().toString());
        params.put("sms_code", getIntent().getStringExtra("code"));
        params.put("gender", getIntent().getStringExtra("gender"));
        MyHttpUtil.doPost(MConfig.SERVER_URL+"auth/register", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                // The response body is not inspected here; any onResponse leads straight to
                // signing in with the password just set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doLogin();
                    }
                });
            }

            @Override
            public void noNetwork() {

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

    private void doResetPwd() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("sms_code", smsCode);
        params.put("password", mPasswordView1.getText().toString());
        params.put("re_password", mPasswordView1.getText().toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL+"auth/resetpasswd", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success toast appears before doLogin starts its own loading state.
                        toast(R.string.password_reset_success);
                        doLogin();
                    }
                });
            }

            @Override
            public void noNetwork() {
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

    /**
     * The same sign-in request as PasswordAuthActivity, but it uses the password just entered in
     * the first field.
     */
    private void doLogin() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", mPasswordView1.getText().toString());
        params.put("registration_id", PushClient.getPushID(getApplication()));
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/loginbymobile", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                // The TypeToken subclass preserves the nested generic type for Gson.
                Type type = new TypeToken<BaseObjJson<AccountInfo>>() {
                }.getType();
                BaseObjJson<AccountInfo> baseResponse = GsonUtils.fromJson(s, type);
                String token = baseResponse.data.token;
                // Logs only whether a token is present.
                ViseLog.e("token received: " + !TextUtils.isEmpty(token));
                MyApp.getInstance().accountInfo = baseResponse.data;
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                // The account is saved in memory and on disk before the stack is finished and
                // MainActivity is started.
                ActivityStackManager.getInstance().finishAllActivities();
                startActivity(MainActivity.class);
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {
                // Hides the loading view on the main thread, whichever thread delivers onComplete.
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
