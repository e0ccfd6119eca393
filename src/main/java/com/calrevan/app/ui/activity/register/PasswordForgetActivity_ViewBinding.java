/*
 * Connects PasswordForgetActivity's views. The one-argument constructor uses the window's decor
 * view as the root, et_code is looked up and cast, and the copy button's clicks go through a
 * debouncing listener to target.onClick. unbind undoes this and may run once; a second call throws
 * IllegalStateException.
 */
package com.calrevan.app.ui.activity.register;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class PasswordForgetActivity_ViewBinding implements Unbinder {
  private PasswordForgetActivity target;

  private View view2131296375;

  @UiThread
  public PasswordForgetActivity_ViewBinding(PasswordForgetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PasswordForgetActivity_ViewBinding(final PasswordForgetActivity target, View source) {
    this.target = target;

    View view;
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_wx, "method 'onClick'");
    // The button is kept so that unbind can detach its listener.
    view2131296375 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;

    view2131296375.setOnClickListener(null);
    view2131296375 = null;
  }
}
