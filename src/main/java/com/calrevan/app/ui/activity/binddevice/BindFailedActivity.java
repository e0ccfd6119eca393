/*
 * Shows the binding-failure screen; its next button posts ShowWifiPwdEvent and closes, so a
 * SelectWiFiActivity still registered for that event reveals the saved password for the user to
 * check before retrying.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;

import butterknife.OnClick;

import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.event.ShowWifiPwdEvent;
import com.calrevan.app.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;

public final class BindFailedActivity extends MyActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_failed;
    }

    @Override
    protected void initView() {
        setLeftIconPrimary();
        setTitleBarTransparent();
        setStatusBarWhite();
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.btn_next})
    @Override
    public void onClick(View v) {
        // Taps rejected by the shared fast-click check are ignored.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.btn_next:
                EventBus.getDefault().post(new ShowWifiPwdEvent());
                finish();
            break;
        }
    }

}
