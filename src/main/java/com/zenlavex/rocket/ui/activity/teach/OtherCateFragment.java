/*
 * Shows one category with a title, up to six picture-and-title slots and a bottom layout.
 * newInstance stores the category as a serializable argument, and initView gathers the six slots
 * and hides them. initData reads the category back, shows the bottom layout only when there are
 * more than three entries and fills one slot per entry.
 */
package com.zenlavex.rocket.ui.activity.teach;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.EncodeUtils;
import com.zenlavex.image.ImageLoader;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.koudai.KouDaiOtherCate;
import com.zenlavex.rocket.bean.koudai.KouDaiOtherCateDetail;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;

import java.util.List;

public class OtherCateFragment extends MyFragment<DeviceMainActivity> {


    public static OtherCateFragment newInstance(KouDaiOtherCate otherCate) {

        OtherCateFragment fragment = new OtherCateFragment();
        Bundle args = new Bundle();
        // This key must match the one initData reads back.
        args.putSerializable("KouDaiOtherCate",otherCate);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_cate;
    }

    @Override
    protected void initView() {
        linearLayouts=new LinearLayout[]{layout_0,layout_1,layout_2,layout_3,layout_4,layout_5};
        for (LinearLayout linearLayout:linearLayouts){
            // Empty slots stay INVISIBLE, so they keep their space instead of collapsing.
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        if (getArguments()==null) return;
        kouDaiOtherCate= (KouDaiOtherCate) getArguments().getSerializable("KouDaiOtherCate");
        if (kouDaiOtherCate==null)return;
        tv_title.setText(kouDaiOtherCate.cate_name);
        // details starts as the category's own list, with no copy made, and it must be non-null
        // for the size checks that follow.
        details=kouDaiOtherCate.detail;
        // With 5 entries the bottom layout is shown and slots 0 to 4 are filled. With 8 entries it
        // is shown and only the first 6 are used. With 2 entries it is GONE and slots 0 and 1 are
        // filled.
        if (details.size()>3){
            layout_bottom.setVisibility(View.VISIBLE);
            if (details.size()>6){
                details=details.subList(0,6);
            }
        }else {
            layout_bottom.setVisibility(View.GONE);
        }
        // Slot i shows entry i. Each slot's child 0 must be an ImageView and child 1 a TextView.
        // The picture URL is URL-decoded before loading.
        for (int i = 0; i < details.size(); i++) {
            LinearLayout layout=linearLayouts[i];
            layout.setVisibility(View.VISIBLE);
            ImageView imageView= (ImageView) layout.getChildAt(0);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(details.get(i).picture_url)).into(imageView);
            TextView textView= (TextView) layout.getChildAt(1);
            textView.setText(details.get(i).title);
        }
    }

    @OnClick({R.id.layout_0,R.id.layout_1,R.id.layout_2})
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.layout_0:
            case R.id.layout_1:
            case R.id.layout_2:
                break;
        }
    }
    private KouDaiOtherCate kouDaiOtherCate;
    /**
     * The entries on display, at most six once initData has run.
     */
    List<KouDaiOtherCateDetail> details;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.layout_bottom)
    LinearLayout layout_bottom;
    @BindView(R.id.layout_0)
    LinearLayout layout_0;
    @BindView(R.id.layout_1)
    LinearLayout layout_1;
    @BindView(R.id.layout_2)
    LinearLayout layout_2;
    @BindView(R.id.layout_3)
    LinearLayout layout_3;
    @BindView(R.id.layout_4)
    LinearLayout layout_4;
    @BindView(R.id.layout_5)
    LinearLayout layout_5;
    /**
     * The six slots in display order, indexed the same as details.
     */
    LinearLayout [] linearLayouts;


}
