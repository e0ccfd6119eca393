/*
 * Binds OtherCateListActivity's recyclerView field to the view with id picture_tv_video. The view
 * is looked up in the given root view or, by default, in the window's decor view. unbind clears
 * the field and drops the target; calling it a second time throws IllegalStateException.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class OtherCateListActivity_ViewBinding implements Unbinder {
  private OtherCateListActivity target;

  @UiThread
  public OtherCateListActivity_ViewBinding(OtherCateListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherCateListActivity_ViewBinding(OtherCateListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.picture_tv_video, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OtherCateListActivity target = this.target;
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
