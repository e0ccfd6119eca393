/*
 * Lays out the quick-bind screen once its views have been measured. The bottom margins of the
 * orange "next" image and of the tv_how text are set from the rendered height of imageview1. The
 * code input's height is set from its own rendered width. Data loading and click handling are left
 * empty.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 快速绑定
 */
public class QuickBindActivity extends AdapterHeightActivity {
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.imageview1)
    ImageView imageview1;
    @BindView(R.id.imageview_orange_next)
    ImageView imageview_orange_next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_bind;
    }

    @Override
    protected void initView() {
        setTitleBarTransparent();
        setStatusBarTransparent();
        //等view绘制完成后再调整
        imageview1.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, so the height is the real measured value; read earlier,
                // it would be zero.
                int height = imageview1.getHeight();

                // The cast needs imageview_orange_next to sit in a LinearLayout, and the casts
                // below need FrameLayout parents; any other parent throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageview_orange_next.getLayoutParams();
                // The arrow is lifted by three quarters of the image height; for example, a 400px
                // image gives a 300px bottom margin.
                layoutParams.bottomMargin = (int) (height * 0.75);
                imageview_orange_next.setLayoutParams(layoutParams);

                View view_how=findViewById(R.id.tv_how);
                FrameLayout.LayoutParams phoneParams=(FrameLayout.LayoutParams)view_how.getLayoutParams();
                // tv_how is lifted by the image height plus its own height, so it ends up fully
                // above the image; for example, 400 + 50 gives a 450px margin.
                phoneParams.bottomMargin=height+view_how.getHeight();
                view_how.setLayoutParams(phoneParams);
            }
        });

        et_code.post(new Runnable() {
            @Override
            public void run() {
                ///正方形的输入框
                int width = et_code.getWidth();
                // Five 20dp gaps are subtracted from the width and the rest is split by four; for
                // example, a 1000px width with 20dp = 60px gives (1000 - 300) / 4 = 175px.
                int height = (width - AutoSizeUtils.dp2px(getActivity(), 20) * 5) / 4;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et_code.getLayoutParams();
                layoutParams.height = height;
                et_code.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    @OnClick({

    })
    public void onClick(View v) {

    }
}
