/*
 * Binds recyclerView_content of a GFWorkListActivity to the view with id
 * push_big_bigview_defaultView, searched under the window's decor view unless another source view
 * is given, and clears the field again on unbind.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class GFWorkListActivity_ViewBinding implements Unbinder {
  private GFWorkListActivity target;

  @UiThread
  public GFWorkListActivity_ViewBinding(GFWorkListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GFWorkListActivity_ViewBinding(GFWorkListActivity target, View source) {
    this.target = target;

    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.push_big_bigview_defaultView, "field 'recyclerView_content'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GFWorkListActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_content = null;
  }
}
