/*
 * Fetches the privacy-policy HTML from the server and shows it in a WebView. initView sets the
 * WebView to single-column layout, enables JavaScript and makes its background transparent.
 * initData starts the GET request; onResponse parses the body as BaseObjJson of String and loads
 * data into the WebView on the UI thread. No network and failed requests are ignored, so the page
 * stays empty.
 */
package com.calrevan.app.ui.activity.mine;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.lang.reflect.Type;

/**
 * 隐私条款
 */
public class PrivacyActivity extends MyActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        // Alpha 0 makes the WebView background fully transparent, so the activity's background
        // shows behind the text.
        webview.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    @Override
    protected void initData() {
        getData();
    }

    @OnClick({})
    @Override
    public void onClick(View v) {
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
        }
    }

    private void getData() {
        MyHttpUtil.doGet(MConfig.SERVER_URL + "app/get-user-privacy", null, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String responseStr) {
                // The anonymous TypeToken subclass keeps the generic argument String, which a
                // plain class literal would lose, so Gson fills data as a String.
                Type type = new TypeToken<BaseObjJson<String>>() {
                }.getType();
                BaseObjJson<String> baseObjJson = GsonUtils.fromJson(responseStr, type);
                // A null parse result or a null data field leaves the WebView as it is.
                if (baseObjJson != null) {
                    String content = baseObjJson.data;
                    if (content != null) {
                        // Skips loading when the reply arrives after the activity has started
                        // finishing.
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Renders the string as an HTML page in UTF-8; with a null base
                                // URL, relative links in the content have no base to resolve
                                // against.
                                webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                            }
                        });
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
