/*
 * Bottom dialog with a single number picker. Confirming closes the dialog and hands the picker's
 * current index to the listener. The caller chains setCurrentIndex and setListener on the builder
 * before showing it.
 */
package com.zenlavex.rocket.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.MyDialogFragment;

public final class AlarmTimerDialog {
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements  View.OnClickListener {
        private OnListener mListener;
        private int currentIndex;
        NumberPickerView picker;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_alarmtimer);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            (findViewById(R.id.btn_confirm)).setOnClickListener(this);

            picker = (NumberPickerView) findViewById(R.id.picker);
            picker.setMinValue(0);
            // The range runs from 0 to one less than the number of labels set on the picker, so
            // the value is an index into those labels; with five labels it runs 0 to 4.
            picker.setMaxValue(picker.getDisplayedValues().length - 1);
        }

        /**
         * Moves the picker directly, so the preselected index is what confirm reports if the user
         * never scrolls.
         */
        public Builder setCurrentIndex(int currentIndex) {
            picker.setValue(currentIndex);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            if (mListener != null) {
                mListener.onConfirm(picker.getValue());
            }
        }
    }

    public interface OnListener {
        void onConfirm(int index);
    }
}
