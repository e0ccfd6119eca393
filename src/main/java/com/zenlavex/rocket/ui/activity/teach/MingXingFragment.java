/*
 * Shows one category card with a title and up to three picture-and-title slots. newInstance stores
 * the category as a serializable argument. initView collects the three slot layouts and hides
 * them. initData reads the category back, keeps only flagged entries, moves some to the front and
 * fills one slot per kept entry. initData reads linearLayouts, so it depends on initView having
 * filled that array.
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
import com.zenlavex.rocket.bean.koudai.KouDaiMingXing;
import com.zenlavex.rocket.bean.koudai.KouDaiMingXingDetail;
import com.zenlavex.rocket.common.MyFragment;
import com.zenlavex.rocket.ui.activity.device.DeviceMainActivity;

import java.util.ArrayList;
import java.util.List;

public class MingXingFragment extends MyFragment<DeviceMainActivity> {
    public static MingXingFragment newInstance(KouDaiMingXing kouDaiMingXing) {

        MingXingFragment fragment = new MingXingFragment();
        Bundle args = new Bundle();
        // This key must match the one initData reads back.
        args.putSerializable("KouDaiMingXing",kouDaiMingXing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mingxing;
    }

    @Override
    protected void initView() {
        linearLayouts=new LinearLayout[]{layout_0,layout_1,layout_2};
        for (LinearLayout linearLayout:linearLayouts){
            // INVISIBLE rather than GONE keeps each empty slot's space, so the row keeps its
            // layout when fewer than three entries exist.
            linearLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Returns without touching the views when there is no argument or no category, which
        // leaves every slot hidden.
        if (getArguments()==null) return;
        kouDaiMingXing= (KouDaiMingXing) getArguments().getSerializable("KouDaiMingXing");
        if (kouDaiMingXing==null)return;
        tv_title.setText(kouDaiMingXing.cate_name);
        mingXingDetails=new ArrayList<>();
        for (KouDaiMingXingDetail mingXingDetail:kouDaiMingXing.detail){
            // Only entries whose iskoudai is exactly 1 are shown.
            if (mingXingDetail.iskoudai==1){

                // Entries whose title contains any of three fixed substrings go to index 0, so
                // among them the last one met ends up first. For example, the kept entries A, P1,
                // B, P2 become P2, P1, A, B.
                if (mingXingDetail.title.contains("大头儿子")||mingXingDetail.title.contains("小熊维尼")||mingXingDetail.title.contains("白雪公主")){
                    mingXingDetails.add(0,mingXingDetail);
                }else {
                    mingXingDetails.add(mingXingDetail);
                }
            }
        }
        // Caps the list at the three slots, using a subList view of the first three entries.
        if (mingXingDetails.size()>3){
            mingXingDetails=mingXingDetails.subList(0,3);
        }
        // Slot i shows entry i. Each slot's child 0 must be an ImageView and child 1 a TextView.
        // The picture URL is URL-decoded before loading.
        for (int i = 0; i < mingXingDetails.size(); i++) {
            LinearLayout layout=linearLayouts[i];
            layout.setVisibility(View.VISIBLE);
            ImageView imageView= (ImageView) layout.getChildAt(0);
            ImageLoader.with(this).load(EncodeUtils.urlDecode(mingXingDetails.get(i).picture_url)).into(imageView);
            TextView textView= (TextView) layout.getChildAt(1);
            textView.setText(mingXingDetails.get(i).title);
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
    private KouDaiMingXing kouDaiMingXing;
    private List<KouDaiMingXingDetail>mingXingDetails;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.layout_0)
    LinearLayout layout_0;
    @BindView(R.id.layout_1)
    LinearLayout layout_1;
    @BindView(R.id.layout_2)
    LinearLayout layout_2;
    /**
     * The three slots in display order, filled in initView.
     */
    LinearLayout []linearLayouts;

}
