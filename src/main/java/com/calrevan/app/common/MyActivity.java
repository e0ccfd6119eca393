package com.calrevan.app.common;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.play_music.PlayManager;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.widget.floating.PlayFloating;
import com.calrevan.base.BaseActivity;
import com.calrevan.base.BaseDialog;
import com.calrevan.base.TitleBar;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens on top of BaseActivity: the title bar found in the layout (its clicks
 * come to onLeftClick/onTitleClick/onRightClick), status bar styles, a loading dialog, a
 * network-error cover with retry, toasts, and the floating player ball on screens whose
 * needPlayFloating() is true while a device is selected.
 */
public abstract class MyActivity extends BaseActivity
        implements View.OnClickListener, TitleBar.OnTitleBarListener {

    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private BaseDialog mLoadingDialog;
    private TextView mLoadingText;
    private View mNetworkErrorView;
    private PlayFloating mPlayFloating;

    @Override
    protected void initLayout() {
        super.initLayout();
        ViewGroup content = findViewById(android.R.id.content);
        mTitleBar = findTitleBar(content);
        if (mTitleBar == null && content.getChildCount() > 0) {
            // The layout has no title bar: one is put on top of it, hidden until the screen
            // uses it (a title, an icon or a title bar style).
            View root = content.getChildAt(0);
            content.removeView(root);
            content.addView(addTitleBar(root), 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mTitleBar = findTitleBar(content);
        }
        if (mTitleBar != null) {
            mTitleBar.setOnTitleBarListener(this);
            // Screens get a back arrow unless they set another left icon.
            mTitleBar.setLeftIcon(R.drawable.icon_back_new_dark);
        }
    }

    /**
     * A vertical layout with a hidden TitleBar above root, for layouts that have none.
     */
    static ViewGroup addTitleBar(View root) {
        LinearLayout layout = new LinearLayout(root.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleBar titleBar = new TitleBar(root.getContext());
        titleBar.setVisibility(View.GONE);
        titleBar.setTag(AUTO_TITLE_BAR);
        layout.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    static final String AUTO_TITLE_BAR = "auto_title_bar";

    /** The title bar, shown if it is the hidden one added above a layout without one. */
    static TitleBar showTitleBar(TitleBar titleBar) {
        if (titleBar != null && titleBar.getVisibility() == View.GONE && AUTO_TITLE_BAR.equals(titleBar.getTag())) {
            titleBar.setVisibility(View.VISIBLE);
        }
        return titleBar;
    }

    /** The first TitleBar in the view tree, or null. */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    public TitleBar getTitleBar() {
        return showTitleBar(mTitleBar);
    }

    @Override
    public void onClick(View v) {
    }

    // ---------------- title bar ----------------

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    /** Left item of the title bar: goes back by default. */
    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    public void setLeftIcon(int id) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(id);
        }
    }

    /** The back arrow in the app's primary colour. */
    public void setLeftIconPrimary() {
        if (getTitleBar() != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_back_new_dark);
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            }
            getTitleBar().setLeftIcon(drawable);
        }
    }

    public void setRightIcon(int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(id);
        }
    }

    public void setRightTitle(@StringRes int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(getString(id));
        }
    }

    public void setTitleViewColor(int color) {
        if (getTitleBar() != null) {
            getTitleBar().setTitleColor(color);
        }
    }

    public void setTitleBarBgColor(int color) {
        if (getTitleBar() != null) {
            getTitleBar().setBackgroundColor(color);
        }
    }

    public void setTitleBarTransparent() {
        setTitleBarBgColor(Color.TRANSPARENT);
    }

    /** Dark title text, for light backgrounds. */
    public void setTitleBarDark() {
        setTitleViewColor(0xFF333333);
    }

    // ---------------- status bar ----------------

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
            if (mTitleBar != null) {
                // Keeps the title bar below the status bar when the content draws under it.
                mImmersionBar.titleBar(mTitleBar);
            }
        }
        return mImmersionBar;
    }

    /** Content runs under a transparent status bar, keeping the current icon colour. */
    public void setStatusBarTransparent() {
        getStatusBarConfig().transparentStatusBar().init();
    }

    /** Content runs under a transparent status bar; darkFont gives dark status icons. */
    public void setStatusBarTransparent(boolean darkFont) {
        getStatusBarConfig().transparentStatusBar().statusBarDarkFont(darkFont).init();
    }

    /** White status bar with dark icons. */
    public void setStatusBarWhite() {
        getStatusBarConfig().statusBarColorInt(Color.WHITE).statusBarDarkFont(true).init();
    }

    // ---------------- loading, network error, toast ----------------

    public void showLoading() {
        showLoading(null);
    }

    /** Shows the loading dialog with message (none when null); any thread. */
    public void showLoading(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (mLoadingDialog == null) {
                    LinearLayout layout = new LinearLayout(MyActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    int padding = (int) (20 * getResources().getDisplayMetrics().density);
                    layout.setPadding(padding, padding, padding, padding);
                    layout.setBackgroundColor(0xCC000000);
                    layout.addView(new ProgressBar(MyActivity.this));
                    mLoadingText = new TextView(MyActivity.this);
                    mLoadingText.setTextColor(Color.WHITE);
                    mLoadingText.setGravity(Gravity.CENTER);
                    layout.addView(mLoadingText);
                    mLoadingDialog = new BaseDialog.Builder<>(MyActivity.this)
                            .setContentView(layout)
                            .setCancelable(false)
                            .setBackgroundDimEnabled(false)
                            .create();
                }
                mLoadingText.setText(message);
                mLoadingText.setVisibility(message == null ? View.GONE : View.VISIBLE);
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    /** Closes the loading dialog; any thread. */
    public void showComplete() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /** Covers the screen with a network error hint; a tap on it calls retryData(). */
    public void showNetworkError() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (mNetworkErrorView == null) {
                    TextView view = new TextView(MyActivity.this);
                    view.setText("网络连接失败，点击重试");
                    view.setTextColor(0xFF999999);
                    view.setGravity(Gravity.CENTER);
                    view.setBackgroundColor(Color.WHITE);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryData();
                        }
                    });
                    mNetworkErrorView = view;
                }
                if (mNetworkErrorView.getParent() == null) {
                    ViewGroup content = findViewById(android.R.id.content);
                    content.addView(mNetworkErrorView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    public void hideNetworkError() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null && mNetworkErrorView.getParent() != null) {
                    ((ViewGroup) mNetworkErrorView.getParent()).removeView(mNetworkErrorView);
                }
            }
        });
    }

    /** Called by a tap on the network error cover; subclasses reload there. */
    public void retryData() {
        hideNetworkError();
    }

    public void toast(@StringRes int id) {
        MyToastUtils.show(getString(id));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    // ---------------- floating player ----------------

    /** Whether this screen shows the floating player ball. */
    public boolean needPlayFloating() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPlayFloating();
    }

    @Override
    protected void onPause() {
        removePlayFloating();
        super.onPause();
    }

    /** Shows the ball while a device is selected and its player exists. */
    private void showPlayFloating() {
        if (!needPlayFloating() || mPlayFloating != null) {
            return;
        }
        MyApp app = MyApp.getInstance();
        if (app == null || app.currentDevice == null || app.mainService == null) {
            return;
        }
        PlayManager playManager = app.mainService.playManager;
        if (playManager == null) {
            return;
        }
        mPlayFloating = new PlayFloating(this);
        mPlayFloating.registerPlayManager(playManager);
        mPlayFloating.show((ViewGroup) findViewById(android.R.id.content));
    }

    /** Removes the ball; any thread (callers may be in an HTTP callback). */
    public void removePlayFloating() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mPlayFloating != null) {
                    mPlayFloating.remove();
                    mPlayFloating = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        removePlayFloating();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
