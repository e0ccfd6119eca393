package com.calrevan.app.common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calrevan.base.BaseDialog;

/**
 * Hosts a dialog made by a {@link Builder} in a DialogFragment, so a dialog opened with
 * {@link Builder#show()} follows the activity's lifecycle and goes away with it.
 */
public class MyDialogFragment extends DialogFragment {

    private BaseDialog mDialog;

    public MyDialogFragment() {
    }

    private void setDialog(BaseDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (no builder behind it): there is nothing to show.
        if (mDialog == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mDialog != null) {
            return mDialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    public static class Builder<B extends Builder> extends BaseDialog.Builder<B> {

        private final FragmentActivity mActivity;
        private MyDialogFragment mDialogFragment;

        public Builder(FragmentActivity activity) {
            super(activity);
            mActivity = activity;
        }

        public FragmentActivity getActivity() {
            return mActivity;
        }

        /**
         * Creates the dialog and shows it through a MyDialogFragment of the activity.
         */
        @Override
        public BaseDialog show() {
            BaseDialog dialog = create();
            if (mActivity.isFinishing() || mActivity.getSupportFragmentManager().isStateSaved()) {
                return dialog;
            }
            if (mDialogFragment != null && mDialogFragment.isAdded() && dialog.isShowing()) {
                return dialog;
            }
            mDialogFragment = new MyDialogFragment();
            mDialogFragment.setDialog(dialog);
            mDialogFragment.setCancelable(isCancelable());
            mDialogFragment.show(mActivity.getSupportFragmentManager(), getClass().getName());
            return dialog;
        }

        @Override
        protected void dismiss() {
            if (mDialogFragment != null && mDialogFragment.isAdded()) {
                mDialogFragment.dismissAllowingStateLoss();
                mDialogFragment = null;
            }
            super.dismiss();
        }
    }
}
