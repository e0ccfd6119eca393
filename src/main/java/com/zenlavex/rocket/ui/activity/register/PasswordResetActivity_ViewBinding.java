/*
 * Connects PasswordResetActivity's title, top image, two password fields and commit button to its
 * layout, and forwards taps on the commit button to onClick. Lookups start from the given root
 * view and fail if an id is missing. unbind sets the fields to null and removes the listener, and
 * it works only once.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public final class PasswordResetActivity_ViewBinding implements Unbinder {
    private PasswordResetActivity target;

    private View commitClickView;

    @UiThread
    public PasswordResetActivity_ViewBinding(PasswordResetActivity target) {
        // The single-argument form uses the window's decor view as the lookup root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordResetActivity_ViewBinding(final PasswordResetActivity target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.mPasswordView1 = Utils.findRequiredViewAsType(source, R.id.et_password_reset_password1, "field 'mPasswordView1'", EditText.class);
        target.mPasswordView2 = Utils.findRequiredViewAsType(source, R.id.et_password_reset_password2, "field 'mPasswordView2'", EditText.class);
        View view;
        // The commit button is both a field and a click source, so it is looked up once, cast, and
        // kept for unbind.
        view = Utils.findRequiredView(source, R.id.btn_commit, "field 'mCommitView' and method 'onClick'");
        target.mCommitView = Utils.castView(view, R.id.btn_commit, "field 'mCommitView'", Button.class);
        commitClickView = view;
        // DebouncingOnClickListener passes taps on to the activity's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.imageview_top = Utils.findRequiredViewAsType(source, R.id.imageview_top, "field 'imageview_top'", ImageView.class);
    }

    @Override
    public void unbind() {
        PasswordResetActivity target = this.target;
        // The first call sets target to null, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.mPasswordView1 = null;
        target.mPasswordView2 = null;
        target.mCommitView = null;
        target.imageview_top = null;

        commitClickView.setOnClickListener(null);
        commitClickView = null;
    }
}
