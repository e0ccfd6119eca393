/*
 * Shows an about screen with four contact entries: three copy a fixed text to the clipboard and
 * show a toast, and one opens a web page in an outside app. initView styles the title bar and
 * gives each of the four entries a pressed-alpha effect. onClick is bound to the same four ids and
 * does the work after dropping rapid repeat taps.
 */
package com.calrevan.app.ui.activity.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import butterknife.OnClick;

import com.calrevan.app.R;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;

/**
 * 关于
 */
public class AboutActivity extends MyActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent(true);
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        AlphaHelper.setPressAlpha(findViewById(R.id.tv_weixin_official));
        AlphaHelper.setPressAlpha(findViewById(R.id.tv_website));
        AlphaHelper.setPressAlpha(findViewById(R.id.tv_email_official));
        AlphaHelper.setPressAlpha(findViewById(R.id.tv_email_channel));

    }

    @Override
    protected void initData() {
    }

    @OnClick({R.id.tv_weixin_official, R.id.tv_website, R.id.tv_email_official, R.id.tv_email_channel})
    @Override
    public void onClick(View v) {
        // Taps inside the fast-click window are ignored, so a double tap does not copy twice or
        // launch the web page twice.
        if (MyUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tv_weixin_official:
                copyString("示例公众号");
                MyToastUtils.show("“示例公众号”已复制到剪切板");
                break;
            case R.id.tv_website:
                // An implicit VIEW intent carrying an http URI lets the system choose which
                // installed app opens the page, so it opens outside this app.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.company.example");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.tv_email_official:
                copyString("business@company.example");
                MyToastUtils.show("邮箱已复制到剪切板");
                break;
            case R.id.tv_email_channel:
                copyString("sales@company.example");
                MyToastUtils.show("邮箱已复制到剪切板");
                break;
        }

    }

    /**
     * Replaces the system clipboard's primary clip with the given text as plain text; "Label" is
     * only the clip's description, and str is what gets pasted.
     */
    private void copyString(String str) {
        // 获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", str);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }
}
