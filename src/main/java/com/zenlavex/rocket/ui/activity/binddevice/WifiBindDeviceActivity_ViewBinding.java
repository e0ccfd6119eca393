/*
 * Connects the Wi-Fi binding activity's views to its fields and sends clicks on the confirm layout
 * to the activity's onClick. The constructor looks up each view under the given root and stores it
 * in the target's fields. unbind clears those fields and removes the click listener.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class WifiBindDeviceActivity_ViewBinding implements Unbinder {
  private WifiBindDeviceActivity target;

  private View layoutConfirmView;

  @UiThread
  public WifiBindDeviceActivity_ViewBinding(WifiBindDeviceActivity target) {
    // Uses the window's decor view as the root, so every bound id is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiBindDeviceActivity_ViewBinding(final WifiBindDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under the root, and the description string
    // becomes part of that error message.
    view = Utils.findRequiredView(source, R.id.layout_confirm, "field 'layout_confirm' and method 'onClick'");
    target.layout_confirm = view;
    // Keeps this reference so unbind can remove the listener after the target's field has been
    // cleared.
    layoutConfirmView = view;
    // A debouncing listener drops further clicks that arrive before the first one has been
    // handled, so a double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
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
    // A second call to unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_confirm = null;
    target.tv_status = null;
    target.iv_loading = null;
    target.tv_tip2 = null;

    layoutConfirmView.setOnClickListener(null);
    layoutConfirmView = null;
  }
}
