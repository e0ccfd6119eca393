/*
 * Sets a password for a phone number whose SMS code was checked on the previous screen, in either
 * register or reset mode. initView picks the title, and for some callers the top image, from the
 * LastActivity extra, and turns on register mode when the caller is RegisterActivity; initData
 * reads phone and code. On commit the two password fields must be non-empty and equal. doRegister
 * or doResetPwd then posts to the server, and on a reply doLogin signs in with the first field's
 * password and opens MainActivity. A reset started from ChangePWDAuthCodeActivity only closes this
 * screen.
 */
package com.calrevan.app.ui.activity.register;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AccountInfo;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.mine.ChangePWDAuthCodeActivity;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public final class PasswordResetActivity extends MyActivity {

    @BindView(R.id.imageview_top)
    ImageView imageview_top;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /** 密码输入框 */
    @BindView(R.id.et_password_reset_password1)
    EditText mPasswordView1;
    @BindView(R.id.et_password_reset_password2)
    EditText mPasswordView2;

    /** 提交按钮 */
    @BindView(R.id.btn_commit)
    Button mCommitView;

    /** 手机号码 */
    String phone;

    /** 验证码 */
    String smsCode;

    /** 注册界面进入 */
    boolean register;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();

        String lastActivity=getIntent().getStringExtra("LastActivity");

        // The extra is dereferenced directly, so every starter must put LastActivity. A value
        // matching none of the caller class names keeps the layout's own title and leaves register
        // false, which selects the reset path.
        if(lastActivity.equals(AuthCodeActivity.class.getSimpleName()))
        {
            tv_title.setText(getString(R.string.login_welcome_setting_pwd));
        }
        else if(lastActivity.equals(PasswordForgetActivity.class.getSimpleName())
                || lastActivity.equals(ChangePWDAuthCodeActivity.class.getSimpleName()))
        {
            tv_title.setText(getString(R.string.login_set_new_pwd));
            imageview_top.setBackgroundResource(R.drawable.image_top_2);

        }
        else if(lastActivity.equals(RegisterActivity.class.getSimpleName()))
        {
            tv_title.setText(getString(R.string.login_last_step));
            // register is set only here, so only a start from RegisterActivity sends the
            // registration request.
            register=true;
        }

    }

    @Override
    protected void initData() {
        // These fields feed doResetPwd and doLogin; doRegister reads the same extras straight from
        // the Intent.
        phone=getIntent().getStringExtra("phone");
        smsCode=getIntent().getStringExtra("code");
    }

    @Override
    @OnClick(R.id.btn_commit)
    public void onClick(View view) {
        // 防止快速点击
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_commit:
                doCommit();
                break;
        }
    }

    // 提交
    private void doCommit() {

        final String password1 = mPasswordView1.getText().toString();
        final String password2 = mPasswordView2.getText().toString();

        // The empty check comes first, so one blank field shows the input hint rather than the
        // mismatch message: "abc" and "" give the hint, while "abc" and "abd" give the mismatch.
        if(TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2))
        {
            MyToastUtils.show(getString(R.string.common_password_input_hint));
            return;
        }
        else if (!password1.equals(password2))
        {
            MyToastUtils.show(getString(R.string.register_password_input_error));
            return;
        }

        if(register)
        {
            //注册
            doRegister();
        }
        else
        {
            //忘记密码
            doResetPwd();
        }
    }

    private void doRegister()
    {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", getIntent().getStringExtra("phone"));
        params.put("password", mPasswordView1.getText().toString());
        // re_password repeats the first field's text; doCommit has already checked that it matches
        // the second field.
        params.put("re_password", mPasswordView1.getText().toString());
        params.put("sms_code", getIntent().getStringExtra("code"));
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/register", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // Any reply, whatever its body, counts as success and goes straight to login with
                // the password just set.
                doLogin();
            }
            @Override
            public void noNetwork() { }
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

    private void doResetPwd()
    {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("sms_code", smsCode);
        params.put("password", mPasswordView1.getText().toString());
        params.put("re_password", mPasswordView1.getText().toString());
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/resetpasswd", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // The follow-up runs on the UI thread because it shows a toast and may call
                // finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.password_reset_success);
                        String lastActivity=getIntent().getStringExtra("LastActivity");
                        // A start from ChangePWDAuthCodeActivity only closes this screen; other
                        // callers, such as PasswordForgetActivity, log in with the new password.
                        if(lastActivity.equals(ChangePWDAuthCodeActivity.class.getSimpleName()))
                            finish();
                        else doLogin();
                    }
                });
            }
            @Override
            public void noNetwork() { }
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
     * 提交并登陆
     */
    private void doLogin() {

        showLoading();
        Map<String, String> params = new HashMap<>();
        // Uses the phone field from initData and the first password field, the same values just
        // sent to register or reset.
        params.put("mobile", phone);
        params.put("password", mPasswordView1.getText().toString());
        params.put("upush_device_token", MyApp.getInstance().getUPushDeviceToken());

        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/loginbymobile", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                BaseObjJson<AccountInfo> baseObjJson = GsonUtils.fromJson(result,
                        new TypeToken<BaseObjJson<AccountInfo>>() {}.getType());
                // A reply that fails to parse or has no data returns without signing in, and the
                // user stays on this screen.
                if (baseObjJson == null || baseObjJson.data == null) {
                    return;
                }
                MyApp.getInstance().accountInfo = baseObjJson.data;
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                // As in PasswordAuthActivity, the account is kept in memory and on disk before the
                // activities are finished and MainActivity opens.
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
                // Ends the loading shown at the start of doLogin, on the UI thread.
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
