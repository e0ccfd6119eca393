/*
 * Ties SelectWiFiActivity's tv_ssid, btn_wifi_setting and et_password fields to its layout. Clicks
 * on the settings button and the next button go to the activity's onClick, each through a
 * DebouncingOnClickListener. unbind clears those fields and listeners and throws if it is called a
 * second time.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.PasswordEditText;

public class SelectWiFiActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SelectWiFiActivity target;

  private View btnWifiSettingView;

  private View btnNextView;

  @UiThread
  public SelectWiFiActivity_ViewBinding(SelectWiFiActivity target) {
    // Uses the decor view, so the layout must be inflated before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectWiFiActivity_ViewBinding(final SelectWiFiActivity target, View source) {
    this.target = target;

    View view;
    target.tv_ssid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tv_ssid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_wifi_setting, "field 'btn_wifi_setting' and method 'onClick'");
    target.btn_wifi_setting = Utils.castView(view, R.id.btn_wifi_setting, "field 'btn_wifi_setting'", Button.class);
    btnWifiSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", PasswordEditText.class);
    // btn_next is bound only for its click and no activity field receives it, so unbind has only
    // its listener to clear.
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
  @CallSuper
  public void unbind() {
    SelectWiFiActivity target = this.target;
    // Throws instead of running the clearing steps twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_ssid = null;
    target.btn_wifi_setting = null;
    target.et_password = null;

    // Removing the listeners releases the anonymous classes that hold the activity.
    btnWifiSettingView.setOnClickListener(null);
    btnWifiSettingView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
