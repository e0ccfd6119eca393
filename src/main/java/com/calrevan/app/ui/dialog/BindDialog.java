/*
 * Shows a bottom sheet offering two ways to bind, a new binding or one by quick code, and forwards
 * the tapped choice to a listener.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

public final class BindDialog {

    public interface OnListener {
        void bindNew();
        void bindByQuickCode();
    }

    public static final class Builder extends MyDialogFragment.Builder<Builder> implements View.OnClickListener {

        private OnListener mListener;

        public Builder(FragmentActivity activity) {
            super(activity);
            // The screen behind is not dimmed while this dialog shows.
            setBackgroundDimEnabled(false);
            setContentView(R.layout.dialog_bind_type);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            findViewById(R.id.btn_new).setOnClickListener(this);
            findViewById(R.id.btn_code).setOnClickListener(this);
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Both buttons close the dialog first; with no listener set, a tap only closes it.
            getDialog().dismiss();
            int id = v.getId();
            // Any other clicked id only dismisses.
            if (id == R.id.btn_new) {
                if (mListener != null) {
                    mListener.bindNew();
                }
            } else if (id == R.id.btn_code) {
                if (mListener != null) {
                    mListener.bindByQuickCode();
                }
            }
        }
    }

}
