/*
 * Connects SelectWiFiActivity2's annotated fields to the views in its layout and sends clicks on
 * the scan row and the next button to its onClick. The constructor looks up each view by id; Utils
 * fails at once if a required view is missing or has the wrong type. Each click is wrapped in a
 * DebouncingOnClickListener. unbind undoes this by nulling the activity's fields and detaching
 * both listeners, and it can succeed only once.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.PasswordEditText;

public class SelectWiFiActivity2_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value marks the bindings as already released.
   */
  private SelectWiFiActivity2 target;

  /**
   * Kept so that unbind can detach its click listener.
   */
  private View layoutScanningView;

  private View btnNextView;

  @UiThread
  public SelectWiFiActivity2_ViewBinding(SelectWiFiActivity2 target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectWiFiActivity2_ViewBinding(final SelectWiFiActivity2 target, View source) {
    this.target = target;

    View view;
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    // Looked up as a plain View first because it serves both as a field and as a click target.
    view = Utils.findRequiredView(source, R.id.layout_scanning, "field 'layout_scanning' and method 'onClick'");
    target.layout_scanning = Utils.castView(view, R.id.layout_scanning, "field 'layout_scanning'", LinearLayout.class);
    layoutScanningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progress_scanning = Utils.findRequiredViewAsType(source, R.id.progress_scanning, "field 'progress_scanning'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", PasswordEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectWiFiActivity2 target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.layout_scanning = null;
    target.progress_scanning = null;
    target.btn_next = null;
    target.et_password = null;

    // Removing the listeners drops the anonymous classes that hold the activity.
    layoutScanningView.setOnClickListener(null);
    layoutScanningView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
