/*
 * Fills QuickBindActivity's three view fields by looking up their ids in a root view, and sets
 * them back to null on unbind.
 */
package com.zenlavex.rocket.ui.activity.binddevice;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class QuickBindActivity_ViewBinding implements Unbinder {
  private QuickBindActivity target;

  @UiThread
  public QuickBindActivity_ViewBinding(QuickBindActivity target) {
    // The window's decor view is used as the lookup root, so the activity's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickBindActivity_ViewBinding(QuickBindActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the id is missing or the view has a different type,
    // naming the field in the message.
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.imageview1 = Utils.findRequiredViewAsType(source, R.id.imageview1, "field 'imageview1'", ImageView.class);
    target.imageview_orange_next = Utils.findRequiredViewAsType(source, R.id.imageview_orange_next, "field 'imageview_orange_next'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickBindActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;
    target.imageview1 = null;
    target.imageview_orange_next = null;
  }
}
