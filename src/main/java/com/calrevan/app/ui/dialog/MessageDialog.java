package com.calrevan.app.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

/**
 *    消息对话框：标题（可无）、消息、取消和确定按钮
 */
public final class MessageDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {

        /** With false the listener has to close the dialog itself. */
        private boolean mAutoDismiss = true;

        private OnListener mListener;

        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mCancelView;
        private final View mLineView;
        private final TextView mConfirmView;

        public Builder(FragmentActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_message);
            setAnimStyle(BaseDialog.AnimStyle.IOS);

            mTitleView = findViewById(R.id.tv_message_dialog_title);
            mMessageView = findViewById(R.id.tv_message_dialog_message);
            mCancelView = findViewById(R.id.tv_message_dialog_cancel);
            mLineView = findViewById(R.id.v_message_dialog_line);
            mConfirmView = findViewById(R.id.tv_message_dialog_confirm);

            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
        }

        public Builder setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        /** An empty title hides the title line. */
        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        /** An empty (or null) text hides the cancel button, leaving confirm alone. */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
            mCancelView.setVisibility(visibility);
            mLineView.setVisibility(visibility == View.VISIBLE && mConfirmView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            return this;
        }

        /** An empty (or null) text hides the confirm button. */
        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
            mConfirmView.setVisibility(visibility);
            mLineView.setVisibility(visibility == View.VISIBLE && mCancelView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The dialog is closed first; the listener still gets it.
            if (id == R.id.tv_message_dialog_cancel) {
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (id == R.id.tv_message_dialog_confirm) {
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            }
        }
    }

    public interface OnListener {

        /**
         * 点击了确定按钮
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击了取消按钮
         */
        void onCancel(BaseDialog dialog);
    }
}
