package com.calrevan.app.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrevan.base.TitleBar;
import com.gyf.immersionbar.ImmersionBar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments, hosted by an activity of type A. Loads lazily: initView() and
 * initData() run the first time the fragment is shown (resumed), and onVisible()/onInvisible()
 * follow each showing. A TitleBar in the fragment's layout gets its clicks routed to
 * onLeftClick/onTitleClick/onRightClick.
 */
public abstract class MyFragment<A extends MyActivity> extends Fragment
        implements View.OnClickListener, TitleBar.OnTitleBarListener {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private A mActivity;
    private View mRootView;
    private Unbinder mButterKnife;
    private TitleBar mTitleBar;
    private boolean mLoaded;
    private boolean mStatusBarDarkFont = true;

    /** True once the views are gone; async callbacks check it before touching views. */
    public boolean isDestroyed;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLoaded = false;
        isDestroyed = false;
        if (getLayoutId() > 0) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            mButterKnife = ButterKnife.bind(this, mRootView);
            mTitleBar = MyActivity.findTitleBar(mRootView);
            if (mTitleBar == null) {
                // No title bar in the layout: a hidden one goes on top, shown when first used.
                mRootView = MyActivity.addTitleBar(mRootView);
                mTitleBar = MyActivity.findTitleBar(mRootView);
            }
            if (mTitleBar != null) {
                mTitleBar.setOnTitleBarListener(this);
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoaded) {
            mLoaded = true;
            initView();
            initData();
        }
        initImmersionBar();
        onVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        onInvisible();
    }

    @Override
    public void onDestroyView() {
        isDestroyed = true;
        super.onDestroyView();
        if (mButterKnife != null) {
            mButterKnife.unbind();
            mButterKnife = null;
        }
        mRootView = null;
        mTitleBar = null;
    }

    protected abstract int getLayoutId();

    /** Sets up the views; runs once, the first time the fragment is shown. */
    protected abstract void initView();

    /** Loads the data; runs once, right after initView(). */
    protected abstract void initData();

    /** The fragment came to the front (also after initView/initData the first time). */
    public void onVisible() {
    }

    /** The fragment left the front. */
    public void onInvisible() {
    }

    public A getAttachActivity() {
        return mActivity;
    }

    public <V extends View> V findViewById(int id) {
        return mRootView == null ? null : mRootView.<V>findViewById(id);
    }

    /** Runs on the UI thread (at once when already on it). */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    @Override
    public void onClick(View v) {
    }

    // ---------------- title bar ----------------

    @Override
    public void onLeftClick(View v) {
    }

    @Override
    public void onTitleClick(View v) {
    }

    @Override
    public void onRightClick(View v) {
    }

    /** The title bar, shown if it is the hidden one added above a layout without one. */
    private TitleBar getTitleBar() {
        return MyActivity.showTitleBar(mTitleBar);
    }

    public void setTitle(String title) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setLeftIcon(int id) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftIcon(id);
        }
    }

    public void setRightIcon(int id) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(id);
        }
    }

    public void setTitleBarLeftVisible(boolean visible) {
        if (getTitleBar() != null) {
            getTitleBar().setLeftVisible(visible);
        }
    }

    public void setTitleBarTitleVisible(boolean visible) {
        if (getTitleBar() != null) {
            getTitleBar().setTitleVisible(visible);
        }
    }

    public void setTitleBarBackgroundColor(int color) {
        if (getTitleBar() != null) {
            getTitleBar().setBackgroundColor(color);
        }
    }

    public void setTitleBarTransparent() {
        setTitleBarBackgroundColor(Color.TRANSPARENT);
    }

    // ---------------- status bar ----------------

    /**
     * Applies this fragment's status bar each time it is shown (the pages of a ViewPager share
     * one window). Fragments that leave the status bar alone override it with nothing.
     */
    public void initImmersionBar() {
        applyStatusBar();
    }

    private void applyStatusBar() {
        if (getActivity() == null) {
            return;
        }
        ImmersionBar bar = ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(mStatusBarDarkFont);
        if (mTitleBar != null) {
            bar.titleBar(mTitleBar);
        }
        bar.init();
    }

    /** Content runs under a transparent status bar; darkFont gives dark status icons. */
    public void setStatusBarTransparent(boolean darkFont) {
        mStatusBarDarkFont = darkFont;
        if (isResumed()) {
            applyStatusBar();
        }
    }
}
