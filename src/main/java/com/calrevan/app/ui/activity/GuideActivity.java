/*
 * Shows guide pages in a ViewPager2 with a circle indicator, built from image URLs passed in the
 * Guide_Info_Array extra. The guide is marked as shown as soon as the view is set up. When the
 * adapter reports the guide finished, the user goes to login if no token is stored. Otherwise the
 * user goes to the device screen for a DeviceInfo extra, or to the main screen, and this activity
 * finishes.
 */
package com.calrevan.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.GuideInfo;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.ui.adapter.GuideAdapter;
import com.calrevan.app.utils.MySPUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

public class GuideActivity extends BaseAppActivity implements GuideAdapter.GuideClickListener {

    @BindView(R.id.indicator)
    CircleIndicator3 indicator;

    ViewPager2 viewPager2;
    GuideAdapter guideAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        // This is saved at view setup, before any page is seen, so leaving early still counts as
        // having shown the guide.
        MySPUtils.getInstance().saveGuideHasShown(true);
        setStatusBarTransparent();
        viewPager2 = findViewById(R.id.viewpager2);
        guideAdapter = new GuideAdapter(getActivity());
        guideAdapter.setGuideClickListener(this);
        viewPager2.setAdapter(guideAdapter);

    }

    @Override
    protected void initData() {
        // Each string becomes one GuideInfo with only picURL set. Without the extra the adapter
        // gets no data, but the indicator is still bound.
        String[] guideInfoArray = getIntent().getStringArrayExtra("Guide_Info_Array");
        if (guideInfoArray != null) {
            List<GuideInfo> guideInfoList = new ArrayList<>();
            for (String tmp : guideInfoArray
            ) {
                GuideInfo guideInfo = new GuideInfo();
                guideInfo.picURL = tmp;
                guideInfoList.add(guideInfo);
            }

            guideAdapter.setData(guideInfoList);
        }

        indicator.setViewPager(viewPager2);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGuideFinish() {
        if (TextUtils.isEmpty(MyApp.getInstance().getUserToken())) {//未登录
            startActivityFinish(LoginActivity.class);
        } else {//已登录
            // LaunchActivity adds this extra only when the user has exactly one device, so that
            // device opens directly after the guide.
            DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
            if (deviceInfo != null) {//进入设备界面
                Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                intent.putExtra("DeviceInfo", deviceInfo);
                startActivityFinish(intent);
            } else {//进入主界面
                startActivityFinish(MainActivity.class);
            }
        }
    }
}
