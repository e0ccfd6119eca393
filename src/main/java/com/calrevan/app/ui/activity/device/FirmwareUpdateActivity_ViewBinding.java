/*
 * Connects FirmwareUpdateActivity's fields to views found under a root view, and sends clicks on
 * the start and finish buttons to its onClick through ButterKnife's debouncing listener. unbind
 * undoes both the field assignments and the listeners, and may be called only once.
 */
package com.calrevan.app.ui.activity.device;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class FirmwareUpdateActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private FirmwareUpdateActivity target;

  /**
   * Start button, kept so unbind can detach its listener.
   */
  private View view7f0900a1;

  /**
   * Finish button, kept for the same reason.
   */
  private View view7f090082;

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(FirmwareUpdateActivity target) {
    // The one-argument form searches the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirmwareUpdateActivity_ViewBinding(final FirmwareUpdateActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with a message naming the field and method if the id is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'onClick'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", Button.class);
    view7f0900a1 = view;
    // Clicks are debounced before reaching onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btn_finish' and method 'onClick'");
    target.btn_finish = Utils.castView(view, R.id.btn_finish, "field 'btn_finish'", Button.class);
    view7f090082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_firmware_version = Utils.findRequiredViewAsType(source, R.id.tv_firmware_version, "field 'tv_firmware_version'", TextView.class);
    target.tv_current_version = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tv_current_version'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.iv_cloud = Utils.findRequiredViewAsType(source, R.id.iv_cloud, "field 'iv_cloud'", ImageView.class);
    target.iv_success = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'iv_success'", ImageView.class);
    target.iv_failed = Utils.findRequiredViewAsType(source, R.id.iv_failed, "field 'iv_failed'", ImageView.class);
    // Declared as a plain View, so no cast is needed.
    target.layout_new_version = Utils.findRequiredView(source, R.id.layout_new_version, "field 'layout_new_version'");
  }

  @Override
  public void unbind() {
    FirmwareUpdateActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the activity's references to the views.
    target.btn_start = null;
    target.btn_finish = null;
    target.tv_firmware_version = null;
    target.tv_current_version = null;
    target.tv_status = null;
    target.tv_tips = null;
    target.progressbar = null;
    target.iv_cloud = null;
    target.iv_success = null;
    target.iv_failed = null;
    target.layout_new_version = null;

    // Listeners are removed before the references are dropped, so the buttons stop calling back
    // into the activity.
    view7f0900a1.setOnClickListener(null);
    view7f0900a1 = null;
    view7f090082.setOnClickListener(null);
    view7f090082 = null;
  }
}
