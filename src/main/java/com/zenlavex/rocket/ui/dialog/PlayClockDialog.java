/*
 * Bottom dialog for choosing how long playback runs. Six rows, each with a check icon, map either
 * to unlimited play or to a fixed number of minutes. Tapping a row clears every icon, checks that
 * row's icon, stores its minute value and copies its label into the title. Confirm closes the
 * dialog and passes both the minutes and the title text to the listener.
 */
package com.zenlavex.rocket.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.MyDialogFragment;

public final class PlayClockDialog {
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements  View.OnClickListener {
        private OnListener mListener;
        /**
         * Zero means nothing has been chosen yet, -1 means play without a time limit, and positive
         * values are minutes.
         */
        private int selectedMinute=0;
        private TextView tv_title;
        /**
         * Icon n pairs with layout_n in the constructor and in onClick.
         */
        private ImageView imageview_0,imageview_1,imageview_2,imageview_3,imageview_4,imageview_5;
        private View layout_0,layout_1,layout_2,layout_3,layout_4,layout_5;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_play_clock);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            (findViewById(R.id.btn_confirm)).setOnClickListener(this);
            tv_title = (TextView)findViewById(R.id.tv_title);

            imageview_0 = (ImageView) findViewById(R.id.imageview_0);
            imageview_1 = (ImageView) findViewById(R.id.imageview_1);
            imageview_2 = (ImageView) findViewById(R.id.imageview_2);
            imageview_3 = (ImageView) findViewById(R.id.imageview_3);
            imageview_4 = (ImageView) findViewById(R.id.imageview_4);
            imageview_5 = (ImageView) findViewById(R.id.imageview_5);

            (findViewById(R.id.layout_0)).setOnClickListener(this);
            (findViewById(R.id.layout_1)).setOnClickListener(this);
            (findViewById(R.id.layout_2)).setOnClickListener(this);
            (findViewById(R.id.layout_3)).setOnClickListener(this);
            (findViewById(R.id.layout_4)).setOnClickListener(this);
            (findViewById(R.id.layout_5)).setOnClickListener(this);
        }

        /**
         * This title shows until a row is tapped; a tap overwrites it with that row's label.
         */
        public Builder setTitle(String title) {
            tv_title.setText(title);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_0:
                    // resetImageview runs before each check, so only one row ever shows as
                    // selected.
                    resetImageview();
                    imageview_0.setImageResource(R.drawable.icon_alarm_checked);
                    // Unlimited uses -1 rather than 0, so it still passes the confirm check below.
                    selectedMinute = -1;
                    tv_title.setText("一直播放，不限时");
                    break;
                case R.id.layout_1:
                    resetImageview();
                    imageview_1.setImageResource(R.drawable.icon_alarm_checked);
                    selectedMinute = 10;
                    tv_title.setText("10分钟");
                    break;
                case R.id.layout_2:
                    resetImageview();
                    imageview_2.setImageResource(R.drawable.icon_alarm_checked);
                    selectedMinute = 15;
                    tv_title.setText("15分钟");
                    break;
                case R.id.layout_3:
                    resetImageview();
                    imageview_3.setImageResource(R.drawable.icon_alarm_checked);
                    selectedMinute = 20;
                    tv_title.setText("20分钟");
                    break;
                case R.id.layout_4:
                    resetImageview();
                    imageview_4.setImageResource(R.drawable.icon_alarm_checked);
                    selectedMinute = 30;
                    tv_title.setText("30分钟");
                    break;
                case R.id.layout_5:
                    resetImageview();
                    imageview_5.setImageResource(R.drawable.icon_alarm_checked);
                    selectedMinute = 60;
                    tv_title.setText("60分钟");
                    break;
                case R.id.btn_confirm:
                    getDialog().dismiss();
                    // Confirming with no row tapped reports nothing, even if setTitle put text in
                    // the title. After a tap on the 30-minute row, it reports 30 along with that
                    // row's label.
                    if (selectedMinute != 0 && mListener != null) {
                        mListener.onConfirm(selectedMinute,tv_title.getText().toString());
                    }
                    break;
            }

        }

        /**
         * Puts all six icons back to the unchecked image.
         */
        private void resetImageview() {
            imageview_0.setImageResource(R.drawable.icon_alarm_normal);
            imageview_1.setImageResource(R.drawable.icon_alarm_normal);
            imageview_2.setImageResource(R.drawable.icon_alarm_normal);
            imageview_3.setImageResource(R.drawable.icon_alarm_normal);
            imageview_4.setImageResource(R.drawable.icon_alarm_normal);
            imageview_5.setImageResource(R.drawable.icon_alarm_normal);
        }
    }

    public interface OnListener {
        void onConfirm(int minute,String title);
    }
}
