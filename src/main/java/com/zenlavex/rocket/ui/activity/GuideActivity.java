/*
 * Shows guide pages in a ViewPager2, one page per image URL passed in the "Guide_Info_Array"
 * extra, and records that the guide was shown. When the adapter reports the guide finished, it
 * routes by login state. With no user token it opens login. With a token and a DeviceInfo extra it
 * opens that device's main screen; otherwise it opens MainActivity. Every route goes through
 * startActivityFinish.
 */
package com.zenlavex.rocket.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.DeviceInfo;
import com.zenlavex.rocket.bean.GuideInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;
import com.zenlavex.rocket.ui.activity.register.LoginActivity;
import com.zenlavex.rocket.ui.adapter.GuideAdapter;
import com.zenlavex.rocket.utils.MySPUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AdapterHeightActivity implements GuideAdapter.GuideClickListener {

    GuideAdapter guideAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        // The flag is saved as soon as the view is built, so the guide counts as shown even if the
        // user leaves before the last page.
        MySPUtils.getInstance().saveGuideHasShown(true);
        setStatusBarTransparent();
        ViewPager2 viewPager2 = findViewById(R.id.viewpager2);
        guideAdapter = new GuideAdapter(getActivity());
        guideAdapter.setGuideClickListener(this);
        viewPager2.setAdapter(guideAdapter);
    }

    @Override
    protected void initData() {
        // With no array extra the adapter gets no data and the pager stays empty.
        String[] arr = getIntent().getStringArrayExtra("Guide_Info_Array");
        if (arr != null) {
            List<GuideInfo> list = new ArrayList<>();
            for (String s : arr) {
                GuideInfo guideInfo = new GuideInfo();
                guideInfo.picURL = s;
                list.add(guideInfo);
            }
            guideAdapter.setData(list);
        }

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onGuideFinish() {
        String token = MyApp.getInstance().getUserToken();
        // An empty or null token is treated as logged out.
        if (TextUtils.isEmpty(token)) {
            startActivityFinish(LoginActivity.class);
        } else {
            // The device passed in is forwarded under the same "DeviceInfo" key.
            DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
            if (deviceInfo != null) {
                Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                intent.putExtra("DeviceInfo", deviceInfo);
                startActivityFinish(intent);
            } else {
                startActivityFinish(MainActivity.class);
            }
        }
    }

}
