/*
 * Binds the seekbar field of a TextOneActivity and clears it on unbind. The one-argument
 * constructor searches from the window's decor view, and a second unbind throws.
 */
package com.calrevan.app.ui.activity;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class TextOneActivity_ViewBinding implements Unbinder {
  private TextOneActivity target;

  @UiThread
  public TextOneActivity_ViewBinding(TextOneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextOneActivity_ViewBinding(TextOneActivity target, View source) {
    this.target = target;

    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextOneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekbar = null;
  }
}
