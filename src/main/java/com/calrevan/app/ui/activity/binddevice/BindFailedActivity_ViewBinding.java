/*
 * Binds only a click handler: the next button found under the root view forwards debounced clicks
 * to BindFailedActivity.onClick, and unbind detaches it again.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class BindFailedActivity_ViewBinding implements Unbinder {
  private BindFailedActivity target;

  private View btnNextView;

  @UiThread
  public BindFailedActivity_ViewBinding(BindFailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindFailedActivity_ViewBinding(final BindFailedActivity target, View source) {
    this.target = target;

    View view;
    // The button has no field in the activity, so the view reference kept here is the only way to
    // detach the listener later.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindFailedActivity target = this.target;
    // Throws on a second call, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
