package com.calrevan.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog built from one content view by a {@link Builder}: gravity and window animation follow
 * the anim style (BOTTOM sits at the bottom at full width, the others in the middle), plus
 * cancelable and background dim.
 */
public class BaseDialog extends AppCompatDialog {

    private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        if (listener != null && !mDismissListeners.contains(listener)) {
            mDismissListeners.add(listener);
        }
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        mDismissListeners.remove(listener);
    }

    /**
     * cancel() and the owner going away end here too, so every way of closing reaches the
     * listeners, each once per showing.
     */
    @Override
    public void dismiss() {
        boolean showing = isShowing();
        super.dismiss();
        if (showing) {
            for (OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
                listener.onDismiss(this);
            }
        }
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /**
     * Window animations (style resources of the platform).
     */
    public interface AnimStyle {
        /** Scales in the middle of the screen. */
        int DEFAULT = android.R.style.Animation_Dialog;
        /** Same look as DEFAULT, the iOS-like alert. */
        int IOS = android.R.style.Animation_Dialog;
        /** Slides up from the bottom edge. */
        int BOTTOM = android.R.style.Animation_InputMethod;
        /** No animation. */
        int NONE = 0;
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder> {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;

        private int mAnimStyle = AnimStyle.DEFAULT;
        private int mGravity = Gravity.CENTER;
        private boolean mGravitySet;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;
        private boolean mBackgroundDimEnabled = true;

        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(@LayoutRes int id) {
            // Inflated against a throw-away parent so the root's layout_width/height are kept.
            return setContentView(LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                    && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWidth = params.width;
                mHeight = params.height;
            }
            return (B) this;
        }

        public View getContentView() {
            return mContentView;
        }

        public B setAnimStyle(int style) {
            mAnimStyle = style;
            // The bottom style also puts the dialog at the bottom edge at full width, unless a
            // gravity was set on purpose.
            if (!mGravitySet) {
                if (style == AnimStyle.BOTTOM) {
                    mGravity = Gravity.BOTTOM;
                    mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mGravity = Gravity.CENTER;
                }
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            mGravitySet = true;
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public boolean isCancelable() {
            return mCancelable;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            mBackgroundDimEnabled = enabled;
            if (mDialog != null) {
                applyDim(mDialog.getWindow());
            }
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            if (mDialog != null) {
                mDialog.addOnDismissListener(listener);
            }
            return (B) this;
        }

        /**
         * Builds the dialog once; later calls return the same dialog.
         */
        public BaseDialog create() {
            if (mContentView == null) {
                throw new IllegalArgumentException("setContentView() must be called before create()");
            }
            if (mDialog != null) {
                return mDialog;
            }
            mDialog = createDialog(mContext);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelable);
            for (OnDismissListener listener : mDismissListeners) {
                mDialog.addOnDismissListener(listener);
            }
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(mGravity);
                window.setWindowAnimations(mAnimStyle);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = mWidth;
                params.height = mHeight;
                window.setAttributes(params);
                applyDim(window);
            }
            return mDialog;
        }

        protected BaseDialog createDialog(Context context) {
            return new BaseDialog(context);
        }

        private void applyDim(Window window) {
            if (window == null) {
                return;
            }
            if (mBackgroundDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }

        /**
         * Creates the dialog if needed and shows it.
         */
        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        protected void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        public Drawable getDrawable(int id) {
            return ContextCompat.getDrawable(mContext, id);
        }

        public <V extends View> V findViewById(int id) {
            if (mContentView == null) {
                throw new IllegalStateException("setContentView() must be called first");
            }
            return mContentView.findViewById(id);
        }
    }
}
