/*
 * Binds AuthCodeActivity's et_code field to the view with id et_code and clears that field again
 * on unbind.
 */
package com.zenlavex.rocket.ui.activity.register;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class AuthCodeActivity_ViewBinding implements Unbinder {
    private AuthCodeActivity target;

    @UiThread
    public AuthCodeActivity_ViewBinding(AuthCodeActivity target) {
        // The window's decor view is the root searched for the id.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AuthCodeActivity_ViewBinding(AuthCodeActivity target, View source) {
        this.target = target;

        // Fails if the id is absent or the view is not an EditText.
        target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AuthCodeActivity target = this.target;
        // A second unbind throws, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.et_code = null;
    }
}
