/*
 * Lets a user who signed in with WeChat bind a phone number by SMS code. Data setup requests a
 * code for the phone number passed in the intent. Once four characters are typed, the code is sent
 * to the WeChat login endpoint together with the WeChat openid and access_token and the push
 * device token. On success the account is stored in memory and on disk, and the app restarts at
 * MainActivity with a cleared activity stack. A server error clears the field for another try, and
 * a button copies a fixed WeChat id to the clipboard.
 */
package com.calrevan.app.ui.activity.register;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.AccountInfo;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.bean.WXLoginInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.utils.MyCacheDiskUtils;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 微信验证码页面
 */
public class WXAuthCodeActivity extends MyActivity {
    /**
     * Filled in by WXAuthCodeActivity_ViewBinding; it is null after unbind.
     */
    @BindView(R.id.et_code)
    EditText et_code;

    private String authCode;//验证码
    private String phone;

    @OnClick({R.id.btn_copy_wx})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_copy_wx) {
            // Copies a fixed id literal and then confirms with a toast; nothing is sent to the
            // server.
            copyString("sample_wechat_id");
            MyToastUtils.show("已复制");
        }
    }

    /**
     * 复制到剪切板
     *
     * @param text
     */
    private void copyString(String text) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_code2;
    }

    @Override
    protected void initView() {
        // The caller must put a "phone" extra in the intent; it is used both for requesting the
        // code and for binding.
        phone = getIntent().getStringExtra("phone");
        setStatusBarTransparent();
        setTitleBarTransparent();

        // Posted so that it runs after layout, because getWidth() is still 0 before the first
        // measure. Example: a 1000px-wide field with 20dp = 60px gives (1000 - 300) / 4 = 175, so
        // the field height becomes 175px, one digit slot wide for four slots and five gaps.
        et_code.post(new Runnable() {
            @Override
            public void run() {
                int edittextWidth = (et_code.getWidth() - AutoSizeUtils.dp2px(getActivity(), 20) * 5) / 4;
                FrameLayout.LayoutParams edittextParams = (FrameLayout.LayoutParams)et_code.getLayoutParams();
                edittextParams.height = edittextWidth;
                et_code.setLayoutParams(edittextParams);
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editable.toString();
                // Submits on exactly four characters, so every edit that brings the text back to
                // four submits again, while clearing it after an error (length 0) does not.
                if (code != null && code.length() == 4) {
                    commitRegister();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Uses the phone value read in initView, so it depends on initView having run first.
        getCode();
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The "bind" type asks the server for a code meant for linking this phone to the WeChat
        // account.
        map.put("type", "bind");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/sms-verifycode", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String body) {
                // The result is shown through runOnUiThread because the toast must run on the UI
                // thread. A failed request shows an error toast; no-network is silent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
                    }
                });
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) return;
                MyToastUtils.showErrorToast("验证码发送失败，请重试");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 提交注册
     */
    private void commitRegister() {
        // The launching intent must carry a "WXLoginInfo" extra, because its openid and
        // access_token are read without a null check.
        WXLoginInfo wxLoginInfo = (WXLoginInfo) getIntent().getSerializableExtra("WXLoginInfo");
        // The loading state is ended in onComplete, which switches to the UI thread first.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("sms_code", et_code.getText().toString());
        map.put("openid", wxLoginInfo.openid);
        map.put("access_token", wxLoginInfo.access_token);
        map.put("upush_device_token", MyApp.getInstance().getUPushDeviceToken());

        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/we-login", map, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(BaseResponse respone, String body) {
                // Drops the result if the user has already left this screen. A reply that did not
                // parse arrives as null, after onFailure has reported it.
                if (isFinishing() || respone == null) return;
                // A non-success code shows the server message and empties the field so four new
                // digits can be typed.
                if (respone.code != MConfig.SuccessCode) {
                    MyToastUtils.show(respone.msg);
                    et_code.setText("");
                    return;
                }

                // The body is parsed a second time with a generic TypeToken so that data comes
                // back typed as AccountInfo.
                BaseObjJson<AccountInfo> objJson = GsonUtils.fromJson(body, new TypeToken<BaseObjJson<AccountInfo>>() {
                }.getType());

                MyApp.getInstance().accountInfo = objJson.data;
                // The account is kept in the app singleton and also cached on disk, so it is still
                // available after a restart.
                MyCacheDiskUtils.getInstance().cacheAccountInfo(MyApp.getInstance().accountInfo);
                // The stack is cleared before MainActivity starts, so Back cannot return to the
                // registration screens.
                ActivityStackManager.getInstance().finishAllActivities();
                startActivity(MainActivity.class);
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) return;
                MyToastUtils.showErrorToast("绑定失败，请重试");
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
