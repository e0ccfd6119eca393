package com.calrevan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calrevan.app.common.ActivityStackManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every screen: sets the layout from getLayoutId(), binds the views with ButterKnife and
 * then runs initView() and initData(). Also offers start helpers, a result callback and a main
 * thread handler.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Callbacks of startActivityForResult(Intent, ActivityCallback), by request code. */
    private final SparseArray<ActivityCallback> mActivityCallbacks = new SparseArray<>();
    private static int sNextRequestCode = 0x8000;

    private Unbinder mButterKnife;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().onActivityCreated(this);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    protected void initLayout() {
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            mButterKnife = ButterKnife.bind(this);
        }
    }

    /** The layout of this screen, 0 for none. */
    protected abstract int getLayoutId();

    /** Sets up the views, after the layout is bound. */
    protected abstract void initView();

    /** Loads the data, after initView(). */
    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        removeCallbacks();
        if (mButterKnife != null) {
            mButterKnife.unbind();
            mButterKnife = null;
        }
        ActivityStackManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    // ---------------- main thread handler ----------------

    /** Tokens of this activity's posts, so onDestroy drops only its own. */
    private final Object mHandlerToken = new Object();

    public final boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return HANDLER.postAtTime(r, mHandlerToken, android.os.SystemClock.uptimeMillis() + delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r);
    }

    public final void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(mHandlerToken);
    }

    // ---------------- starting activities ----------------

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Starts the screen and closes this one. */
    public void startActivityFinish(Class<? extends Activity> cls) {
        startActivityFinish(new Intent(this, cls));
    }

    public void startActivityFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Starts the screen; its result goes to callback instead of onActivityResult.
     */
    public void startActivityForResult(Intent intent, ActivityCallback callback) {
        int requestCode;
        synchronized (BaseActivity.class) {
            requestCode = sNextRequestCode++;
            if (sNextRequestCode > 0xFFFF) {
                sNextRequestCode = 0x8000;
            }
        }
        mActivityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ActivityCallback callback = mActivityCallbacks.get(requestCode);
        if (callback != null) {
            mActivityCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface ActivityCallback {

        /**
         * @param resultCode the started screen's result code
         * @param data       its result data, may be null
         */
        void onActivityResult(int resultCode, @Nullable Intent data);
    }
}
