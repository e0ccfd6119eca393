/*
 * Confirms a phone number by SMS as the first step of registration. initData requests a code of
 * type "register" for the phone from the Intent and stores the code from the reply. After layout
 * the code field is resized to match its width. At exactly four characters the entry is compared
 * with the stored code, and on a match it passes phone, code and LastActivity set to this class's
 * simple name to PasswordResetActivity, which then runs in register mode. The copy button puts a
 * fixed string on the clipboard.
 */
package com.calrevan.app.ui.activity.register;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class RegisterActivity extends MyActivity {
    @BindView(R.id.et_code)
    EditText et_code;

    private String phone;
    private String authCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();
        phone = getIntent().getStringExtra("phone");
        // Runs after layout so that getWidth returns the measured width; with a 1000px field and
        // 20dp at 60px, (1000 - 5*60) / 4 sets the height to 175px.
        et_code.post(new Runnable() {
            @Override
            public void run() {
                // 按输入框宽度计算高度
                int padding=AutoSizeUtils.dp2px(getActivity(),20);
                int width=et_code.getWidth();
                int newheight=(width-padding*5)/4;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et_code.getLayoutParams();
                layoutParams.height = newheight;
                et_code.setLayoutParams(layoutParams);
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text != null && text.length() == 4) {
                    // A null authCode, meaning no reply has arrived yet, or any other
                    // four-character entry shows the error toast, and the typed text stays in the
                    // field.
                    if (authCode != null && text.equals(authCode)) {
                        Intent intent = new Intent(getActivity(), PasswordResetActivity.class);
                        intent.putExtra("phone", phone);
                        // This name makes PasswordResetActivity set register to true and call the
                        // registration endpoint.
                        intent.putExtra("LastActivity", RegisterActivity.class.getSimpleName());
                        intent.putExtra("code",authCode);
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

    @OnClick(R.id.btn_copy_wx)
    @Override
    public void onClick(View view) {
        // 防止快速点击
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_copy_wx:
                copyString("sample_wx_id");
                MyToastUtils.show("已复制");
                break;
        }
    }

    private void copyString(String val) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", val));
    }

    /**
     * 发送验证码
     */
    private void getCode() {
        // Same endpoint as PasswordForgetActivity; the type value tells the two requests apart.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "register");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "auth/sms-verifycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String result) {
                BaseResponse baseResponse= GsonUtils.fromJson(result,BaseResponse.class);
                // Stored before the finishing check; the cast expects data to be a string.
                authCode=(String)baseResponse.data;
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(R.string.common_code_send_hint);
                    }
                });
            }
            @Override
            public void noNetwork() { }
            @Override
            public void onFailure(Exception e) {
                // A finishing activity skips the failure toast.
                if (isFinishing()) {
                    return;
                }
                MyToastUtils.showErrorToast("验证码发送失败，请重试");
            }

            @Override
            public void onComplete() { }
        });
    }





}
