/*
 * Asks the server to send a reset SMS code to the logged-in account's mobile number, then checks
 * what the user types against the code carried in the server's reply. initData runs getCode, and
 * its callback stores the returned code in authCode. The text watcher on et_code compares each
 * 4-character input with authCode. On a match it opens PasswordResetActivity with the phone, the
 * code and this class's simple name. The copy button only puts a fixed text on the clipboard.
 */
package com.calrevan.app.ui.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.register.PasswordResetActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 获取验证码界面
 */
public class ChangePWDAuthCodeActivity extends MyActivity {

    @BindView(R.id.et_code)
    EditText et_code;

    /**
     * Read from the current account in initView; it is sent in the code request and passed on to
     * the reset screen.
     */
    private String phone;
    /**
     * Stays null until the code request returns. It is written from the HTTP callback and read by
     * the text watcher, so a full entry typed before the reply arrives is always reported as
     * wrong.
     */
    private String authCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_code2;
    }

    @OnClick({R.id.btn_copy_wx})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy_wx:
                copyString("examplefans");
                MyToastUtils.show("已复制");
                break;
        }
    }

    private void copyString(String str) {
        // 获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", str);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    @Override
    protected void initView() {
        phone = MyApp.getInstance().accountInfo.mobile;
        setStatusBarTransparent();
        setTitleBarTransparent();

        // Deferred with post because et_code reports a width of 0 until it has been laid out.
        et_code.post(new Runnable() {
            @Override
            public void run() {
                int width = et_code.getWidth();
                // Subtracts five 20dp gaps from the field width and splits the rest into four
                // parts, one per code character. For example, a width of 340px where 20dp is 40px
                // gives (340 - 200) / 4 = 35, so the height becomes 35px.
                int splitWidth = (width - AutoSizeUtils.dp2px(getActivity(), 20) * 5) / 4;
                ViewGroup.LayoutParams layoutParams = et_code.getLayoutParams();
                // Requires et_code's parent to be a FrameLayout, because the cast fails for any
                // other layout params type.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                params.height = splitWidth;
                et_code.setLayoutParams(params);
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
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Only input of exactly 4 characters is checked; at any other length nothing
                // happens, so no error toast appears while the user is still typing.
                if (input != null && input.length() == 4) {
                    //判断是否是正确的验证码
                    if (authCode != null && input.equals(authCode)) {
                        Intent intent = new Intent(getActivity(), PasswordResetActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("LastActivity", ChangePWDAuthCodeActivity.class.getSimpleName());
                        intent.putExtra("code", authCode);
                        startActivityFinish(intent);
                    } else {
                        MyToastUtils.showErrorToast("验证码错误，请重新输入");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        getCode();
    }


    //获取验证码
    private void getCode() {
        Map<String, String> paras = new HashMap<>();
        paras.put("mobile", phone);//登录账号
        paras.put("type", "reset");//验证码类型：重置验证码
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/sms-verifycode", paras, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onResponse(String responseStr) {
                BaseResponse baseResponse = GsonUtils.fromJson(responseStr, BaseResponse.class);
                // Keeps the code from the response's data field for the text watcher; only the
                // toast has to be posted to the UI thread.
                authCode = (String) baseResponse.data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
                    }
                });
            }

            @Override
            public void noNetwork() {
                // noNetwork and onFailure both end in the same error toast, which
                // showCodeRequestError posts with runOnUiThread.
                showCodeRequestError();
            }

            @Override
            public void onFailure(Exception e) {
                showCodeRequestError();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    private void showCodeRequestError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyToastUtils.showErrorToast("验证码获取失败，请检查网络后重试");
            }
        });
    }
}
