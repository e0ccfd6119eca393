/*
 * Binds AuthCodeActivity's et_code field and routes clicks on btn_copy_wx to its onClick through a
 * debouncing listener, then clears both on unbind. The one-argument constructor binds against the
 * window's decor view. unbind may run only once, because a second call finds target null and
 * throws IllegalStateException.
 */
package com.calrevan.app.ui.activity.register;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class AuthCodeActivity_ViewBinding implements Unbinder {
  private AuthCodeActivity target;

  /**
   * Keeps the bound button so unbind can remove its listener.
   */
  private View view7f090077;

  @UiThread
  public AuthCodeActivity_ViewBinding(AuthCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthCodeActivity_ViewBinding(final AuthCodeActivity target, View source) {
    this.target = target;

    View view;
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_wx, "method 'onClick'");
    view7f090077 = view;
    // DebouncingOnClickListener drops clicks that follow too quickly before forwarding to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;

    view7f090077.setOnClickListener(null);
    view7f090077 = null;
  }
}
