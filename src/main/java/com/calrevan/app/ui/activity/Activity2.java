/*
 * Shows the activity_2 layout and logs the launching Intent at error level when data is
 * initialised; it reacts to no clicks.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.view.View;

import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;

public class Activity2 extends MyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_2;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        ViseLog.e(intent);
    }

    @Override
    public void onClick(View v) {

    }
}
