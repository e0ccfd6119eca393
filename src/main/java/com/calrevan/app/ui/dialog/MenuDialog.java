package com.calrevan.app.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *    底部菜单对话框：一列选项和取消按钮
 */
public final class MenuDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {

        /** With false the listener has to close the dialog itself. */
        private boolean mAutoDismiss = true;

        private OnListener mListener;

        private final LinearLayout mListView;
        private final TextView mCancelView;

        private final List<Object> mData = new ArrayList<>();

        public Builder(FragmentActivity activity) {
            super(activity);

            setContentView(R.layout.dialog_menu);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            mListView = findViewById(R.id.ll_menu_dialog_list);
            mCancelView = findViewById(R.id.tv_menu_dialog_cancel);
            mCancelView.setOnClickListener(this);
        }

        /** Items from string resources; the listener gets the item's text as data. */
        public Builder setList(@StringRes int... ids) {
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setList(data);
        }

        public Builder setList(List<?> data) {
            mData.clear();
            mData.addAll(data);
            mListView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < mData.size(); i++) {
                TextView itemView = (TextView) inflater.inflate(R.layout.dialog_menu_item, mListView, false);
                itemView.setText(String.valueOf(mData.get(i)));
                itemView.setTag(i);
                itemView.setOnClickListener(this);
                mListView.addView(itemView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, itemView.getLayoutParams().height));
            }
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
            if (view == mCancelView) {
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (view.getTag() instanceof Integer) {
                int position = (Integer) view.getTag();
                if (mAutoDismiss) {
                    dismiss();
                }
                if (mListener != null) {
                    mListener.onSelected(getDialog(), position, mData.get(position));
                }
            }
        }
    }

    public interface OnListener {

        /**
         * 选择了第 position 项，data 为该项的内容
         */
        void onSelected(BaseDialog dialog, int position, Object data);

        /**
         * 点击了取消按钮
         */
        void onCancel(BaseDialog dialog);
    }
}
