/*
 * Connects SoftApProvisioningActivity's annotated fields to the views in the given root: it looks
 * up and casts each required view and sends debounced clicks on btn_start to the activity's
 * onClick. unbind clears those fields and the click listener.
 */
package com.calrevan.app.ui.activity.binddevice.softap;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class SoftApProvisioningActivity_ViewBinding implements Unbinder {
  private SoftApProvisioningActivity target;

  /**
   * Keeps the start button so that unbind can remove its click listener.
   */
  private View view7f0900a1;

  @UiThread
  public SoftApProvisioningActivity_ViewBinding(SoftApProvisioningActivity target) {
    // Uses the activity window's decor view as the root in which views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SoftApProvisioningActivity_ViewBinding(final SoftApProvisioningActivity target,
      View source) {
    this.target = target;

    View view;
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'onClick'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", Button.class);
    view7f0900a1 = view;
    // DebouncingOnClickListener passes clicks through to doClick, which forwards them to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tv_log = Utils.findRequiredViewAsType(source, R.id.tv_log, "field 'tv_log'", TextView.class);
    target.edit_delay = Utils.findRequiredViewAsType(source, R.id.edit_delay, "field 'edit_delay'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoftApProvisioningActivity target = this.target;
    // A second unbind fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip2 = null;
    target.btn_start = null;
    target.tv_log = null;
    target.edit_delay = null;

    view7f0900a1.setOnClickListener(null);
    view7f0900a1 = null;
  }
}
