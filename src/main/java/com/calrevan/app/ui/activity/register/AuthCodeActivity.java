/*
 * Asks the server to send a reset SMS code to the phone passed in the intent, keeps the code
 * returned in the response, and checks the user's four-character entry against it on the device.
 * When the entry matches, it passes the phone and code to PasswordResetActivity and finishes
 * itself; a mismatch only shows an error toast. It also sizes the code field from its measured
 * width and has a button that copies a fixed string to the clipboard. initData must set phone
 * before getCode posts it.
 */
package com.calrevan.app.ui.activity.register;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class AuthCodeActivity extends MyActivity {

    @BindView(R.id.et_code)
    EditText et_code;
    /**
     * Code taken from the SMS response data; it is null until that request succeeds, and while it
     * is null every entry is rejected.
     */
    private String authCode;
    private String phone;

    @Override
    @OnClick({R.id.btn_copy_wx})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_copy_wx:
                copyString("example_official_account");
                MyToastUtils.show("已复制");
                break;
        }
    }

    private void copyString(String text) {
        // Replaces the current primary clip with the given text as a plain-text clip.
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(mClipData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_code;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
        setTitleBarTransparent();

        // Posting defers the sizing until after layout, so getWidth returns the measured width
        // instead of 0.
        et_code.post(new Runnable() {
            @Override
            public void run() {
                // Height comes from the width minus five 20dp gaps, split four ways; for a width
                // of 1000px at 3x density, (1000 - 5*60) / 4 = 175px, with integer division.
                int itemWidth = (et_code.getWidth() - AutoSizeUtils.dp2px(getActivity(), 20) * 5) / 4;
                FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams)et_code.getLayoutParams();
                layoutParams.height = itemWidth;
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
                String inputCode = editable.toString();
                // The code is checked only at exactly four characters, so shorter or longer input
                // is ignored without a message.
                if(inputCode == null || inputCode.length() != 4)
                    return;

                // On a match, the phone, this class's simple name and the code go to the reset
                // screen, and this activity finishes.
                if (authCode != null && inputCode.equals(authCode)) {
                    Intent intent = new Intent(getActivity(), PasswordResetActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("LastActivity", AuthCodeActivity.class.getSimpleName());
                    intent.putExtra("code", authCode);
                    startActivityFinish(intent);
                } else {
                    MyToastUtils.showErrorToast("验证码错误，请重新输入");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The phone must come from the caller's intent before getCode sends it as "mobile".
        phone = getIntent().getStringExtra("phone");
        getCode();
    }

    /**
     * Posts the phone with type "reset"; a failure shows a retry toast, and a response stores the
     * returned code and shows the sent hint.
     */
    private void getCode() {
        Map<String, String> headParams = new HashMap<>();
        headParams.put("mobile", phone);
        headParams.put("type", "reset");
        String url = MConfig.SERVER_URL+"auth/sms-verifycode";
        MyHttpUtil.doPost(url, headParams, new MyHttpUtil.MyHttpCallBack(){
            @Override
            public void onFailure(Exception e){
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.showErrorToast("验证码发送失败，请重试");
                    }
                });
            }
            @Override
            public void noNetwork(){

            }
            @Override
            public void onResponse(String data) {
                BaseResponse response = GsonUtils.fromJson(data, BaseResponse.class);
                // The code is stored before the finishing check, so it is kept even if only the
                // toast is skipped.
                authCode = (String) response.data;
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
            public void onComplete(){

            }
        });
    }


}
