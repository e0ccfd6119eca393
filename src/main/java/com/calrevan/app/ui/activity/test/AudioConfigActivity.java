/*
 * A settings screen with three text fields for sample rate, bit rate and quality. The generated
 * AudioConfigActivity_ViewBinding binds their views from activity_audio_config. Its view, data and
 * click hooks do nothing, and onPause reads the three entered values and checks each for
 * emptiness.
 */
package com.calrevan.app.ui.activity.test;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;

public class AudioConfigActivity extends MyActivity {

    @BindView(R.id.edit_samplerate)
    EditText edit_samplerate;

    @BindView(R.id.edit_bitrate)
    EditText edit_bitrate;

    @BindView(R.id.edit_quality)
    EditText edit_quality;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_config;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs after super.onPause(), while the fields are still bound, so it reads what the
        // user typed before the screen lost focus.
        String samplerate =  edit_samplerate.getText().toString();
        if (TextUtils.isEmpty(samplerate)){

        }
        String bitrate = edit_bitrate.getText().toString();
        if (TextUtils.isEmpty(bitrate)){

        }
        String quality = edit_quality.getText().toString();
        if (TextUtils.isEmpty(quality)){

        }
    }

}
