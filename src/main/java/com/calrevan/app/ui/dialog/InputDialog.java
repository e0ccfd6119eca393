package com.calrevan.app.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

/**
 *    输入对话框：标题、输入框、取消和确定按钮
 */
public final class InputDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {

        /** With false the listener has to close the dialog itself. */
        private boolean mAutoDismiss = true;

        private OnListener mListener;

        private final TextView mTitleView;
        private final EditText mInputView;
        private final TextView mCancelView;
        private final TextView mConfirmView;

        public Builder(FragmentActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_input);
            setAnimStyle(BaseDialog.AnimStyle.IOS);

            mTitleView = findViewById(R.id.tv_input_dialog_title);
            mInputView = findViewById(R.id.et_input_dialog_content);
            mCancelView = findViewById(R.id.tv_input_dialog_cancel);
            mConfirmView = findViewById(R.id.tv_input_dialog_confirm);

            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);
        }

        public Builder setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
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
            if (id == R.id.tv_input_dialog_cancel) {
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (id == R.id.tv_input_dialog_confirm) {
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onConfirm(getDialog(), mInputView.getText().toString());
                }
            }
        }
    }

    public interface OnListener {

        /**
         * 点击了确定按钮，content 为输入的文字
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击了取消按钮
         */
        void onCancel(BaseDialog dialog);
    }
}
