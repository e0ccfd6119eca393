/*
 * Signs a user in with the phone number passed in the starting Intent and a typed password.
 * initView reads the "phone" extra, and the commit button runs doLogin, which posts mobile,
 * password and the push device token to the login endpoint. A reply with account data is stored in
 * MyApp and in the disk cache; then ActivityStackManager finishes all activities and MainActivity
 * starts. The forgot link hands the same phone number on to PasswordForgetActivity.
 */
package com.calrevan.app.ui.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class PasswordAuthActivity extends MyActivity {


    @BindView(R.id.et_password)
    EditText et_password;

    /**
     * Phone number from the "phone" extra; null if the starter did not supply it, and in that case
     * it is forwarded as null to both the login request and PasswordForgetActivity.
     */
    String phone;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_password;
    }

    @Override
    protected void initView() {
        phone=getIntent().getStringExtra("phone");
        setStatusBarTransparent();
        setTitleBarTransparent();
    }

    @Override
    protected void initData() {

    }

    @Override
    @OnClick({R.id.tv_forget,R.id.btn_commit})
    public void onClick(View view) {
        // 防止快速点击
        if (MyUtils.isFastClick()) {
            return;
        }
        // Both bound ids arrive here. The fast-click check above drops rapid repeats, so a double
        // tap does not send two login requests.
        switch (view.getId()) {
            case R.id.tv_forget:
                Intent intent=new Intent(getActivity(),PasswordForgetActivity.class);
                intent.putExtra("phone",phone);
                startActivity(intent);
                break;
            case R.id.btn_commit:
                doLogin();
                break;
        }
    }



    /**
     * 提交并登陆
     */
    private void doLogin() {
        final String password = et_password.getText().toString();

        // Empty text stops here with a hint toast and sends no request; any non-empty text, even
        // spaces only, is sent as typed.
        if (TextUtils.isEmpty(password)) {
            MyToastUtils.show(getString(R.string.common_password_input_hint));
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", password);
        params.put("upush_device_token", MyApp.getInstance().getUPushDeviceToken());

        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/loginbymobile", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                // 转为类对象数据
                BaseObjJson<AccountInfo> baseObjJson = GsonUtils.fromJson(result,
                        new TypeToken<BaseObjJson<AccountInfo>>() {}.getType());
                // A reply that fails to parse or lacks data ends without a toast or any change to
                // account state, and onComplete still clears the loading state.
                if (baseObjJson == null || baseObjJson.data == null) {
                    return;
                }
                // The account is set in memory first and cached to disk from that same reference
                // before the activities are finished and MainActivity opens.
                MyApp.getInstance().accountInfo = baseObjJson.data;
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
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
                // Posted to the UI thread because the callback thread is not assumed to be the
                // main one; it ends the loading shown in doLogin.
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
