/*
 * Hosts the profile screen as an activity. View setup adds a MineFragment built with true into
 * layout_content, and no data is loaded.
 */
package com.calrevan.app.ui.activity;

import android.view.View;

import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.mine.MineFragment;
import com.calrevan.app.utils.MyUtils;

public class AccountInfoActivity extends MyActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_accountinfo;
    }

    @Override
    protected void initView() {
        MineFragment mineFragment = MineFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, mineFragment)
                .commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // A rapid repeat reported by MyUtils.isFastClick returns early; any other click also does
        // nothing here.
        if (MyUtils.isFastClick()) {
            return;
        }
    }
}
