/*
 * Connects SoftApTipActivity to its layout by finding tv_tip2 and the connect button in the given
 * root view. Button clicks are routed through a debouncing listener to the activity's onClick. The
 * button view is kept so unbind can detach its listener. unbind also nulls the activity's view
 * field and can run only once.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class SoftApTipActivity_ViewBinding implements Unbinder {
  private SoftApTipActivity target;

  private View btnConnectWifiView;

  @UiThread
  public SoftApTipActivity_ViewBinding(SoftApTipActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SoftApTipActivity_ViewBinding(final SoftApTipActivity target, View source) {
    this.target = target;

    View view;
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_connect_wifi, "method 'onClick'");
    btnConnectWifiView = view;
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
    SoftApTipActivity target = this.target;
    // A second unbind finds target already cleared and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip2 = null;

    // Uses the kept view, since the activity has no field for the button.
    btnConnectWifiView.setOnClickListener(null);
    btnConnectWifiView = null;
  }
}
