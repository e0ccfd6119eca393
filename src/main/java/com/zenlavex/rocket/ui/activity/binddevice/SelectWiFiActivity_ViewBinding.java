/*
 * Fills SelectWiFiActivity's tv_ssid, btn_wifi_setting and et_password fields from a root view.
 * Clicks on btn_wifi_setting and btn_next are routed to target.onClick through debouncing
 * listeners. Both clickable views are kept in this object so unbind can remove their listeners
 * after nulling the fields. btn_next is only bound for its click, because the activity has no
 * field for it.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;
import com.zenlavex.widget.view.PasswordEditText;

public class SelectWiFiActivity_ViewBinding implements Unbinder {
  private SelectWiFiActivity target;

  /**
   * Kept here so unbind can detach the listener even after the activity's field has been nulled.
   */
  private View btn_wifi_setting_view;

  /**
   * btn_next has no field in the activity, so this is the only reference used to detach its
   * listener.
   */
  private View btn_next_view;

  @UiThread
  public SelectWiFiActivity_ViewBinding(SelectWiFiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectWiFiActivity_ViewBinding(final SelectWiFiActivity target, View source) {
    this.target = target;

    target.tv_ssid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tv_ssid'", TextView.class);
    View view;
    // The description names both the field and the method, so a missing id reports both uses in
    // the error.
    view = Utils.findRequiredView(source, R.id.btn_wifi_setting, "field 'btn_wifi_setting' and method 'onClick'");
    target.btn_wifi_setting = Utils.castView(view, R.id.btn_wifi_setting, "field 'btn_wifi_setting'", Button.class);
    btn_wifi_setting_view = view;
    // ButterKnife's debouncing listener ignores clicks that come too soon after a previous one;
    // this is on top of the activity's own isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", PasswordEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    btn_next_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectWiFiActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_ssid = null;
    target.btn_wifi_setting = null;
    target.et_password = null;

    // Removing the listeners stops the views from holding references back to the unbound activity.
    btn_wifi_setting_view.setOnClickListener(null);
    btn_wifi_setting_view = null;

    btn_next_view.setOnClickListener(null);
    btn_next_view = null;
  }
}
