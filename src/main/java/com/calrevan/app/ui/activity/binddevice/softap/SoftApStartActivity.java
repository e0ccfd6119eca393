/*
 * First step of SoftAP pairing: it colours a keyword phrase in the tip text with the primary
 * colour and enables the next button only while the checkbox is ticked. A tap on next passes the
 * SSID and password it received on to SoftApTipActivity.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.MyUtils;

public class SoftApStartActivity extends MyActivity {

    private String ssid;
    private String pwd;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;
    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.btn_next)
    Button btn_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_softap_start;
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarDark();
        setTitleBarTransparent();
        setStatusBarWhite();
        // The span comes from the text already set in the layout; that text must contain the
        // keyword, or indexOf returns -1 and setSpan rejects the range.
        String content = tv_tip2.getText().toString();
        final String keyword = "开始联网啦，请注意app的提示哟";
        SpannableString sp = new SpannableString(content);
        //关键字显示为主题色
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        int keywordIndex = content.indexOf(keyword);
        sp.setSpan(colorSpan, keywordIndex, keywordIndex + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip2.setText(sp);

        // Next starts disabled and then follows the checkbox state in both directions.
        btn_next.setEnabled(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btn_next.setEnabled(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        // SSID and password are only read here so that onClick can forward them unchanged under
        // the same extra keys.
        ssid = getIntent().getStringExtra("SSID");
        pwd = getIntent().getStringExtra("password");
        ViseLog.e(" --- ssid:[" + ssid + "]");

    }


    @OnClick(R.id.btn_next)
    @Override
    public void onClick(View view) {
        // Taps that MyUtils.isFastClick reports as too quick are dropped before the view id is
        // checked.
        if (MyUtils.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btn_next) {
            Intent intent = new Intent(this, SoftApTipActivity.class);
            intent.putExtra("password", pwd);
            intent.putExtra("SSID", ssid);
            // startActivityFinish receives the intent carrying both extras.
            startActivityFinish(intent);
        }
    }


}
