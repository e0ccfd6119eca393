/*
 * Signs a user in with the phone number passed in the "phone" extra and a typed password, or hands
 * off to PasswordForgetActivity to recover the password. A submit tap goes through onClick into
 * doLogin, which posts the mobile, password and push registration id to auth/loginbymobile. The
 * response is parsed into an AccountInfo, kept on MyApp and written to the disk cache, and then
 * the activity stack is finished and MainActivity opened. The loading indicator shown before the
 * request is cleared in onComplete.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

public class PasswordAuthActivity extends AdapterHeightActivity {
    /**
     * Phone number from the launching intent, used both as the login mobile and as the extra
     * forwarded to PasswordForgetActivity.
     */
    String phone;
    @BindView(R.id.et_password)
    EditText et_password;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_password;
    }

    @Override
    protected void initView() {
        phone = getIntent().getStringExtra("phone");
        setStatusBarTransparent();
        setTitleBarTransparent();
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.tv_forget,R.id.btn_commit})
    @Override
    public void onClick(View v) {
        // Taps that MyUtils.isFastClick reports as too quick are dropped before either action
        // runs.
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_commit:
                doLogin();
                break;
            case R.id.tv_forget:
                Intent intent = new Intent(getActivity(), PasswordForgetActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
        }
    }

    private void doLogin() {
        String password = et_password.getText().toString();
        // An empty password stops here with a hint toast, so no request is sent and no loading
        // indicator is shown.
        if (TextUtils.isEmpty(password)) {
            MyToastUtils.show(getString(R.string.common_password_input_hint));
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", password);
        // The registration id is read from PushClient for this application at submit time and sent
        // with the credentials.
        params.put("registration_id", PushClient.getPushID(getApplication()));
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/loginbymobile", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String s) {
                // The anonymous TypeToken subclass keeps the generic type
                // BaseObjJson<AccountInfo>, so Gson can build the nested data object.
                Type type = new TypeToken<BaseObjJson<AccountInfo>>() {
                }.getType();
                BaseObjJson<AccountInfo> baseResponse = GsonUtils.fromJson(s, type);
                String token = baseResponse.data.token;
                // Logs only whether a token arrived, not the token itself.
                ViseLog.e("token received: " + !TextUtils.isEmpty(token));
                MyApp.getInstance().accountInfo = baseResponse.data;
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                // The account is stored in memory and on disk before the stack is finished, so it
                // is already available when MainActivity starts.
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
                // onComplete may arrive off the main thread, so hiding the loading view is posted
                // with runOnUiThread.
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
