/*
 * Bottom dialog offering two ways to bind a device: a new binding or a binding by scanned code.
 * Each button closes the dialog first and then calls the matching listener method, if a listener
 * was set.
 */
package com.zenlavex.rocket.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.MyDialogFragment;

public final class BindDialog {
    public static final class Builder extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {
        private OnListener mListener;

        public Builder(FragmentActivity activity) {
            super(activity);
            // Dimming is turned off, so the page behind stays at full brightness while the sheet
            // is open.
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

        /**
         * Dismissal happens before the callback, so anything the listener opens appears after this
         * dialog has started closing.
         */
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            switch (v.getId()) {
                case R.id.btn_new:
                    if (mListener != null) {
                        mListener.bindNew();
                    }
                    break;
                case R.id.btn_code:// 扫码绑定
                    if (mListener != null) {
                        mListener.bindByQuickCode();
                    }
                    break;
            }
        }
    }

    public interface OnListener {

        // 绑定新设备
        void bindNew();

        // 扫码绑定
        void bindByQuickCode();
    }
}
