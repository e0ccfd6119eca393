/*
 * Connects BLEBindDeviceActivity's annotated fields to views found under a root view and routes
 * clicks on the confirm layout to its onClick through a debouncing listener; unbind undoes every
 * assignment.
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

public class BLEBindDeviceActivity_ViewBinding implements Unbinder {
  private BLEBindDeviceActivity target;

  private View layoutConfirmView;

  @UiThread
  public BLEBindDeviceActivity_ViewBinding(BLEBindDeviceActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BLEBindDeviceActivity_ViewBinding(final BLEBindDeviceActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the field and method named in the description string if the id is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.layout_confirm, "field 'layout_confirm' and method 'onClick'");
    target.layout_confirm = view;
    layoutConfirmView = view;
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
    BLEBindDeviceActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_confirm = null;
    target.tv_status = null;
    target.iv_loading = null;
    target.tv_tip2 = null;

    // Detaching the listener drops the anonymous class's captured reference to the activity.
    layoutConfirmView.setOnClickListener(null);
    layoutConfirmView = null;
  }
}
