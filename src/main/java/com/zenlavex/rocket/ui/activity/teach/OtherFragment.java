/*
 * Shows only the name of one category. newInstance stores the category under the argument key
 * KouDaiOtherCate. initData reads it back and writes its cate_name into the bound title view. It
 * returns early, leaving the title unset, when there is no argument or the category is null.
 */
package com.zenlavex.rocket.ui.activity.teach;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiOtherCate;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;

public class OtherFragment extends MyFragment<DeviceMainActivity> {


    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

        if (getArguments()==null) return;
        kouDaiOtherCate= (KouDaiOtherCate) getArguments().getSerializable("KouDaiOtherCate");
        if (kouDaiOtherCate==null)return;
        tv_title.setText(kouDaiOtherCate.cate_name);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mingxing;
    }

    @Override
    public void onClick(View v) {

    }
    public static OtherFragment newInstance(KouDaiOtherCate otherCate) {
        OtherFragment fragment = new OtherFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("KouDaiOtherCate",otherCate);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The title is bound to the view with id tv_story_draft_count, so the fragment_mingxing layout
     * must contain a TextView with that id.
     */
    @BindView(R.id.tv_story_draft_count)
    TextView tv_title;
    private KouDaiOtherCate kouDaiOtherCate;

}
