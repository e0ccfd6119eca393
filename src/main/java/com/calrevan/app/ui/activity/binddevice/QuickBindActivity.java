/*
 * Binds a device by a four-character code typed into one field. After layout it sizes the field
 * and moves a marker image and a help text from measured heights. Once the text reaches exactly
 * four characters it posts the code to the server behind a loading state, returns to MainActivity
 * on any response and shows a toast on transport failure.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class QuickBindActivity extends MyActivity {

    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.imageview1)
    ImageView imageview1;
    @BindView(R.id.imageview_orange_next)
    ImageView imageview_orange_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_bind;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent();

        // Posted so heights are read after layout, when getHeight no longer returns 0. With
        // imageview1 200px tall, the marker's bottom margin becomes 150 and tv_how's becomes its
        // own height plus 200.
        imageview1.post(new Runnable() {//调整三角形 位置
            @Override
            public void run() {
                int height = imageview1.getHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview_orange_next.getLayoutParams();
                layoutParams.bottomMargin = (int) (height * 0.75);
                imageview_orange_next.setLayoutParams(layoutParams);

                View textView = findViewById(R.id.tv_how);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) textView.getLayoutParams();
                layoutParams2.bottomMargin = textView.getHeight() + height;
                textView.setLayoutParams(layoutParams2);
            }
        });
        et_code.post(new Runnable() {
            @Override
            public void run() {
                int width = et_code.getWidth();
                // The field's height becomes a quarter of its width after five 20dp gaps: with a
                // 1000px width and 20dp = 60px, (1000 - 300) / 4 = 175px.
                width = width - (AutoSizeUtils.dp2px(getActivity(), 20f)*5);
                width = width / 4;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et_code.getLayoutParams();
                layoutParams.height = width;
                et_code.setLayoutParams(layoutParams);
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
                String text = s.toString();
                // Fires on each edit that leaves exactly four characters, so deleting one and
                // retyping it sends the request again.
                if (text != null && text.length() == 4) {
                    startBind(text);
                }
            }
        });
    }

    private void startBind(String code) {//根据 指定code 绑定
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("binding_code",code);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/binding-dev-bycode", params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                // Any response counts as success; the body is not parsed.
                startActivityFinish(MainActivity.class);//绑定成功 返回首页
            }

            @Override
            public void onFailure(Exception e) {
                MyToastUtils.show("绑定失败，请重试");
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onComplete() {
                // Posted to the UI thread to end the loading state started by showLoading.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {

    }
    @OnClick({

    })
    @Override
    public void onClick(View v) {

    }

}
