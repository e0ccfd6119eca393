/*
 * Binds TextOneActivity's seekbar field to the R.id.seekbar view and clears it again on unbind.
 */
package com.zenlavex.rocket.ui.activity;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class TextOneActivity_ViewBinding implements Unbinder {
  private TextOneActivity target;

  @UiThread
  public TextOneActivity_ViewBinding(TextOneActivity target) {
    // The window's decor view serves as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextOneActivity_ViewBinding(TextOneActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if the view is missing or is not a SeekBar.
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextOneActivity target = this.target;
    // A second unbind fails, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekbar = null;
  }
}
