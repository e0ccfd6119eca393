/*
 * Collects a phone number after a WeChat login that the server answered with code 2, and forwards
 * it together with the WXLoginInfo from the caller to WXAuthCodeActivity. It also scales two
 * bottom images to fractions of the screen width once layout has run.
 */
package com.calrevan.app.ui.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.calrevan.app.R;
import com.calrevan.app.bean.WXLoginInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;

public final class BindPhoneActivity extends MyActivity {

    @BindView(R.id.et_phone)
    EditText et_phone;
    /**
     * Taken from the intent extra and passed on unchanged to the next screen.
     */
    private WXLoginInfo wxLoginInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent();

        final ImageView iv_bottom_left = findViewById(R.id.iv_bottom_left);
        final ImageView iv_bottom_right = findViewById(R.id.iv_bottom_right);
        iv_bottom_left.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) iv_bottom_left.getLayoutParams();
                // On a 1080px-wide screen the left image becomes (int)483.84 = 483 wide and
                // (int)(483 * 1.0357143) = 500 high.
                layoutParams.width = (int) (0.448f * ScreenUtils.getScreenWidth());
                layoutParams.height = (int) (layoutParams.width * 1.0357143f);
                iv_bottom_left.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 =(FrameLayout.LayoutParams) iv_bottom_right.getLayoutParams();
                // On the same screen the right image becomes (int)457.92 = 457 wide and (int)(457
                // * 0.9119497) = 416 high.
                layoutParams1.width = (int) (0.424f * ScreenUtils.getScreenWidth());
                layoutParams1.height = (int) (layoutParams1.width * 0.9119497f);
                iv_bottom_right.setLayoutParams(layoutParams1);
            }
        });

    }

    @Override
    protected void initData() {
        wxLoginInfo = (WXLoginInfo) getIntent().getSerializableExtra("WXLoginInfo");
    }

    @OnClick({R.id.btn_next})
    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }

        if(view.getId() == R.id.btn_next){
            String phoneStr = et_phone.getText().toString();
            // Only an empty entry is rejected; any other text is forwarded as typed.
            if(TextUtils.isEmpty(phoneStr)){
                MyToastUtils.show(getString(R.string.common_phone_input_hint));
                return;
            }
            Intent intent = new Intent(this, WXAuthCodeActivity.class);
            intent.putExtra("phone", phoneStr);
            intent.putExtra("WXLoginInfo", wxLoginInfo);
            // Started without finishing, so going back returns to this screen.
            startActivity(intent);
        }
    }

}
