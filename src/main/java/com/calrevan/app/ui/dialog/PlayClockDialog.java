/*
 * Shows a bottom dialog with six play-duration options, each a tappable layout with a check image,
 * and reports the chosen minutes and the title label to a listener on confirm. A tap on an option
 * goes through onClick, which clears all checks, marks the tapped option, and records its minutes
 * and label. setSelectedMinute reuses the same path to preselect an option. The title view doubles
 * as the text of the current choice, so the listener receives whatever it shows when confirm is
 * tapped.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

public final class PlayClockDialog {

    public interface OnListener {
        void onConfirm(int minute, String text);
    }

    public static final class Builder extends MyDialogFragment.Builder<Builder> implements View.OnClickListener {

        private OnListener mListener;

        /**
         * 0 means nothing chosen, -1 means play without a limit, and 10, 15, 20, 30 or 60 are
         * minutes.
         */
        private int selectedMinute = 0;

        private View layout_0;
        private ImageView imageview_0;
        private View layout_1;
        private ImageView imageview_1;
        private View layout_2;
        private ImageView imageview_2;
        private View layout_3;
        private ImageView imageview_3;
        private View layout_4;
        private ImageView imageview_4;
        private View layout_5;
        private ImageView imageview_5;

        private TextView tv_title;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_play_clock);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            findViewById(R.id.btn_confirm).setOnClickListener(this);

            tv_title = findViewById(R.id.tv_title);

            imageview_0 = findViewById(R.id.imageview_0);
            imageview_1 = findViewById(R.id.imageview_1);
            imageview_2 = findViewById(R.id.imageview_2);
            imageview_3 = findViewById(R.id.imageview_3);
            imageview_4 = findViewById(R.id.imageview_4);
            imageview_5 = findViewById(R.id.imageview_5);

            layout_0 = findViewById(R.id.layout_0);
            layout_0.setOnClickListener(this);
            layout_1 = findViewById(R.id.layout_1);
            layout_1.setOnClickListener(this);
            layout_2 = findViewById(R.id.layout_2);
            layout_2.setOnClickListener(this);
            layout_3 = findViewById(R.id.layout_3);
            layout_3.setOnClickListener(this);
            layout_4 = findViewById(R.id.layout_4);
            layout_4.setOnClickListener(this);
            layout_5 = findViewById(R.id.layout_5);
            layout_5.setOnClickListener(this);
        }

        /**
         * Stores the value first, then replays the tap for a matching option so that the check
         * mark and title follow; for example, 30 acts as a tap on layout_4.
         */
        public Builder setSelectedMinute(int value) {
            selectedMinute = value;
            switch (value) {
                case -1:
                    onClick(layout_0);
                    break;
                case 10:
                    onClick(layout_1);
                    break;
                case 15:
                    onClick(layout_2);
                    break;
                case 20:
                    onClick(layout_3);
                    break;
                case 30:
                    onClick(layout_4);
                    break;
                case 60:
                    onClick(layout_5);
                    break;
                // A value with no option, such as 45, stays stored with no check mark or title
                // change and is still sent on confirm.
                default:
                    break;
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Confirm and the six option layouts all share this handler and are told apart by view id.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_confirm) {
                getDialog().dismiss();
                // While selectedMinute is still 0, the dialog just closes and the listener is not
                // told.
                if (selectedMinute != 0) {
                    if (mListener != null) {
                        mListener.onConfirm(selectedMinute, tv_title.getText().toString());
                    }
                }
            } else {
                // Each case clears every check before marking its own, so at most one option shows
                // as checked; for example, layout_3 yields 20 minutes and the 20-minute label.
                switch (id) {
                    case R.id.layout_0:
                        resetImageview();
                        imageview_0.setImageResource(R.drawable.icon_alarm_checked);
                        // -1 stands for unlimited play, so it must differ from 0, which confirm
                        // treats as no choice.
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
                    default:
                        break;
                }
            }
        }

        /**
         * Puts all six option images back to the unchecked icon.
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

}
