/*
 * Connects WifiBindDeviceActivity's annotated view fields and its confirm-button click handler to
 * views found in the layout, and unbind reverses this. Construction must happen after the content
 * view is set, since each lookup requires the view to exist.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class WifiBindDeviceActivity_ViewBinding implements Unbinder {
  private WifiBindDeviceActivity target;

  /**
   * Holds the confirm view so unbind can detach its listener after the target's fields are
   * cleared.
   */
  private View view2131296672;

  @UiThread
  public WifiBindDeviceActivity_ViewBinding(WifiBindDeviceActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiBindDeviceActivity_ViewBinding(final WifiBindDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_confirm, "field 'layout_confirm' and method 'onClick'");
    target.layout_confirm = view;
    view2131296672 = view;
    // Filters rapid repeated clicks before forwarding to onClick, which applies its own fast-click
    // check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiBindDeviceActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_confirm = null;
    target.tv_status = null;
    target.iv_loading = null;
    target.tv_tip2 = null;

    // Removing the listener drops the closure that holds the activity.
    view2131296672.setOnClickListener(null);
    view2131296672 = null;
  }
}
