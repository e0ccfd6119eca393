/*
 * Lets the user type feedback and send it to the server's user-advice endpoint. onClick is bound
 * to the commit button; it reads the text and hands it to postFeedback. postFeedback rejects empty
 * input, shows a loading state and posts the text with a fixed channel value. Each callback
 * switches to the UI thread: a response thanks the user and closes the screen, noNetwork and
 * onFailure only show a toast, and onComplete hides the loading state.
 */
package com.calrevan.app.ui.activity.mine;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈建议
 */
public class FeedbackActivity extends MyActivity {

    @BindView(R.id.edit_content)
    EditText edit_content;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        AlphaHelper.setPressAlpha(findViewById(R.id.btn_commit));
    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.btn_commit})
    @Override
    public void onClick(View v) {
        // Drops taps inside the fast-click window so one press does not submit the same feedback
        // twice.
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_commit:
                String s = edit_content.getText().toString();
                postFeedback(s);
                break;
        }
    }

    private void postFeedback(String content) {
        // null and "" count as empty and stop here with a prompt; text made only of spaces is not
        // empty and is sent.
        if (com.blankj.utilcode.util.StringUtils.isEmpty(content)) {
            MyToastUtils.show("请输入内容");
            return;
        }
        // Hidden again by showComplete in the onComplete callback.
        showLoading();
        Map<String, String> paras = new HashMap<>();
        paras.put("channel", "2");
        paras.put("advice", content);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user/user-advice", paras, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(BaseResponse baseResponse, String responseStr) {

                // Any reply that reaches onResponse is treated as success: the thanks toast shows
                // and the screen closes without looking at the response fields.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("谢谢您的反馈");
                        finish();
                    }
                });
            }

            @Override
            public void noNetwork() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("网络不可用，请检查网络后重试");
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("提交失败，请稍后重试");
                    }
                });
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
