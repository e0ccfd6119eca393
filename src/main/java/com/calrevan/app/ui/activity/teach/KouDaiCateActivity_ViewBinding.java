/*
 * Binds the two RecyclerViews of a KouDaiCateActivity, searching the window's decor view unless a
 * source view is passed: recyclerView_category to push_big_bigtext_defaultView and
 * recyclerView_content to push_big_bigview_defaultView. Both fields are set to null on unbind.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class KouDaiCateActivity_ViewBinding implements Unbinder {
  private KouDaiCateActivity target;

  @UiThread
  public KouDaiCateActivity_ViewBinding(KouDaiCateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiCateActivity_ViewBinding(KouDaiCateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error that names the field if the id is not found under
    // the source view.
    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.push_big_bigtext_defaultView, "field 'recyclerView_category'", RecyclerView.class);
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.push_big_bigview_defaultView, "field 'recyclerView_content'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KouDaiCateActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_category = null;
    target.recyclerView_content = null;
  }
}
