/*
 * Connects SoftApStartActivity's text, checkbox and next-button fields to the views in the given
 * root, and sends debounced next-button clicks to the activity's onClick. unbind clears the fields
 * and the listener.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class SoftApStartActivity_ViewBinding implements Unbinder {
  private SoftApStartActivity target;

  /**
   * Keeps the next button so that unbind can remove its click listener.
   */
  private View view7f09008b;

  @UiThread
  public SoftApStartActivity_ViewBinding(SoftApStartActivity target) {
    // Uses the activity window's decor view as the root in which views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SoftApStartActivity_ViewBinding(final SoftApStartActivity target, View source) {
    this.target = target;

    View view;
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    view7f09008b = view;
    // Clicks reach the activity's onClick through DebouncingOnClickListener's doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftApStartActivity target = this.target;
    // A second unbind fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip2 = null;
    target.checkBox = null;
    target.btn_next = null;

    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
  }
}
