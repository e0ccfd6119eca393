/*
 * Shows a bottom dialog with a title and a number picker whose values index the picker's displayed
 * strings. When the confirm button is tapped, it reports the chosen index to a listener.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

public final class AlarmTimerDialog {

    public interface OnListener {
        void onConfirm(int which);
    }

    public static final class Builder extends MyDialogFragment.Builder<Builder> implements View.OnClickListener {

        private OnListener mListener;
        TextView tv_title;
        NumberPickerView picker;

        private int currentIndex;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_alarmtimer);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            findViewById(R.id.btn_confirm).setOnClickListener(this);
            tv_title = findViewById(R.id.tv_title);
            picker = findViewById(R.id.picker);
            picker.setMinValue(0);
            // Limits the picker to one value per displayed string, so with five strings the value
            // runs 0 to 4 and serves as an index into them.
            picker.setMaxValue(picker.getDisplayedValues().length - 1);
        }

        /**
         * Sets the picker directly, so the index must lie in the range set in the constructor.
         */
        public Builder setCurrentIndex(int currentIndex) {
            picker.setValue(currentIndex);
            return this;
        }

        public Builder setTitle(String title) {
            tv_title.setText(title);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Only the confirm button is wired to this handler; the dialog closes before the listener
         * receives the picker's value.
         */
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            if (mListener != null) {
                mListener.onConfirm(picker.getValue());
            }
        }

    }

}
