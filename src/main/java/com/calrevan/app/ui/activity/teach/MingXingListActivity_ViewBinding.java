/*
 * Binds MingXingListActivity's recyclerView field to the view with id progress_horizontal. The
 * view is looked up in the given root view or, by default, in the window's decor view. unbind
 * clears the field and drops the target; calling it a second time throws IllegalStateException.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class MingXingListActivity_ViewBinding implements Unbinder {
  private MingXingListActivity target;

  @UiThread
  public MingXingListActivity_ViewBinding(MingXingListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MingXingListActivity_ViewBinding(MingXingListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.progress_horizontal, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MingXingListActivity target = this.target;
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
