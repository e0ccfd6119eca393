/*
 * Binds the activity's category list and content layout by id, using ButterKnife's helper, which
 * throws if a view is missing or has the wrong type. unbind clears both fields and the stored
 * target, and calling it a second time throws.
 */
package com.calrevan.app.ui.activity.teach.cate;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class KouDaiCateAllActivity_ViewBinding implements Unbinder {
  private KouDaiCateAllActivity target;

  @UiThread
  public KouDaiCateAllActivity_ViewBinding(KouDaiCateAllActivity target) {
    // With no source view given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiCateAllActivity_ViewBinding(KouDaiCateAllActivity target, View source) {
    this.target = target;

    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.recyclerView_category, "field 'recyclerView_category'", RecyclerView.class);
    target.layout_content = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layout_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KouDaiCateAllActivity target = this.target;
    // The target is nulled after the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_category = null;
    target.layout_content = null;
  }
}
