/*
 * Assigns QuickBindActivity's code field and two image views from the root view, throwing with the
 * field named if any id is missing; no click listeners are attached.
 */
package com.calrevan.app.ui.activity.binddevice;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class QuickBindActivity_ViewBinding implements Unbinder {
  private QuickBindActivity target;

  @UiThread
  public QuickBindActivity_ViewBinding(QuickBindActivity target) {
    // Searches the activity's whole decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickBindActivity_ViewBinding(QuickBindActivity target, View source) {
    this.target = target;

    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.imageview1 = Utils.findRequiredViewAsType(source, R.id.imageview1, "field 'imageview1'", ImageView.class);
    target.imageview_orange_next = Utils.findRequiredViewAsType(source, R.id.imageview_orange_next, "field 'imageview_orange_next'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickBindActivity target = this.target;
    // Rejects a second unbind because target is cleared the first time; the fields are nulled only
    // after that check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;
    target.imageview1 = null;
    target.imageview_orange_next = null;
  }
}
