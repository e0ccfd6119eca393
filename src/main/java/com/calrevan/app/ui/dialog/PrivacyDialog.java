/*
 * Builds a privacy consent dialog whose message highlights one link phrase and makes it tappable,
 * with cancel and confirm buttons. The caller supplies an OnListener through setListener. Tapping
 * the phrase calls onPrivacyClick, and each button closes the dialog, unless auto dismiss is off,
 * before calling onCancel or onConfirm with the dialog.
 */
package com.calrevan.app.ui.dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

/**
 *    隐私协议框
 */
public final class PrivacyDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {

        /**
         * Defaults to true, so both buttons close the dialog unless setAutoDismiss(false) is
         * called.
         */
        private boolean mAutoDismiss = true;

        private OnListener mListener;

        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mCancelView;
        private final View mLineView;
        private final TextView mConfirmView;

        public Builder(FragmentActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_privacy);
            setAnimStyle(BaseDialog.AnimStyle.IOS);

            mTitleView = findViewById(R.id.tv_message_title);
            mMessageView = findViewById(R.id.tv_message_message);
            mCancelView = findViewById(R.id.tv_message_cancel);
            mLineView = findViewById(R.id.v_message_line);
            mConfirmView = findViewById(R.id.tv_message_confirm);

            mCancelView.setOnClickListener(this);
            mConfirmView.setOnClickListener(this);

            String content=getString(R.string.privacy_content);
            SpannableString ss=new SpannableString(content);
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));

            ViseLog.e(" --- content:"+content);

            String clickStr="《隐私政策和服务协议》";

            // The span covers the first occurrence of the phrase in the privacy_content string, so
            // that string must contain the phrase exactly as written here.
            int start=content.indexOf(clickStr);
            ViseLog.e(" --- start:"+start);
            // Both spans cover the same range; the colour span is exclusive and the clickable span
            // inclusive.
            ss.setSpan(colorSpan,start,start+clickStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if(mListener!=null){
                        mListener.onPrivacyClick();
                    }
                }
            },start,start+clickStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mMessageView.setText(ss);
            // LinkMovementMethod delivers taps to the ClickableSpan; without it the phrase would
            // be coloured but inert.
            mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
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
            // Dismissal runs before the callback, so the listener gets a dialog that is already
            // closing; with auto dismiss off, closing is left to the listener.
            if (id == R.id.tv_message_cancel) {
                if (mAutoDismiss) {
                    dismiss();
                }

                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }

            } else if (id == R.id.tv_message_confirm) {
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

        void onPrivacyClick();
    }
}
