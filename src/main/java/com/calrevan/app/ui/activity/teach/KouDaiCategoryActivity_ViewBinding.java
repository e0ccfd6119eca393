/*
 * Binds two RecyclerView fields of a KouDaiCategoryActivity by resource id and releases them
 * again. The constructor looks up each required view under a source view and casts it, and unbind
 * clears the fields so that a second call fails.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class KouDaiCategoryActivity_ViewBinding implements Unbinder {
  private KouDaiCategoryActivity target;

  @UiThread
  public KouDaiCategoryActivity_ViewBinding(KouDaiCategoryActivity target) {
    // With no source view given, lookups start at the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiCategoryActivity_ViewBinding(KouDaiCategoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view is not a
    // RecyclerView.
    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.push_big_bigtext_defaultView, "field 'recyclerView_category'", RecyclerView.class);
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.push_big_bigview_defaultView, "field 'recyclerView_content'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KouDaiCategoryActivity target = this.target;
    // Clearing target first makes unbind usable only once; a repeat call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_category = null;
    target.recyclerView_content = null;
  }
}
