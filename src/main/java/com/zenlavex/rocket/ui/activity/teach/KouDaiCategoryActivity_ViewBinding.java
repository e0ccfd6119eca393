/*
 * Binds KouDaiCategoryActivity's two RecyclerView fields by id within a root view, failing if a
 * view is missing or has the wrong type. unbind nulls them again, and it may run only once.
 */
package com.zenlavex.rocket.ui.activity.teach;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class KouDaiCategoryActivity_ViewBinding implements Unbinder {
  private KouDaiCategoryActivity target;

  @UiThread
  public KouDaiCategoryActivity_ViewBinding(KouDaiCategoryActivity target) {
    // Uses the activity window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiCategoryActivity_ViewBinding(KouDaiCategoryActivity target, View source) {
    this.target = target;

    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.recyclerView_category, "field 'recyclerView_category'", RecyclerView.class);
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.recyclerView_content, "field 'recyclerView_content'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KouDaiCategoryActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_category = null;
    target.recyclerView_content = null;
  }
}
