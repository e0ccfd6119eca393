/*
 * Connects PasswordForgetActivity's fields to views in its layout and routes taps on the countdown
 * view and the next button to its onClick. The constructor looks up each id under a root view and
 * fails if one is missing. unbind clears the fields and both listeners, and it can run only once.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;
import com.zenlavex.widget.view.CountdownView;

public final class PasswordForgetActivity_ViewBinding implements Unbinder {
    private PasswordForgetActivity target;

    private View countdownClickView;
    private View nextClickView;

    @UiThread
    public PasswordForgetActivity_ViewBinding(PasswordForgetActivity target) {
        // Without an explicit root, lookups start at the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordForgetActivity_ViewBinding(final PasswordForgetActivity target, View source) {
        this.target = target;

        target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneView'", EditText.class);
        target.mCodeView = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'mCodeView'", EditText.class);
        View view;
        // The quoted text names the field and method in the error raised when the id is not in the
        // layout.
        view = Utils.findRequiredView(source, R.id.cv_countdown, "field 'mCountdownView' and method 'onClick'");
        target.mCountdownView = Utils.castView(view, R.id.cv_countdown, "field 'mCountdownView'", CountdownView.class);
        // Clickable views are kept so unbind can remove their listeners later.
        countdownClickView = view;
        // DebouncingOnClickListener forwards the tap to the activity's onClick, which also applies
        // its own isFastClick check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
        target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
        nextClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PasswordForgetActivity target = this.target;
        // The first call sets target to null, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhoneView = null;
        target.mCodeView = null;
        target.mCountdownView = null;
        target.btn_next = null;

        countdownClickView.setOnClickListener(null);
        countdownClickView = null;
        nextClickView.setOnClickListener(null);
        nextClickView = null;
    }
}
