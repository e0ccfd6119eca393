/*
 * Connects the activity's recyclerView and switch_age fields to the views with ids
 * progress_horizontal and snap. Lookup runs under the window's decor view unless another root is
 * given. unbind clears both fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.SwitchButton;

public final class KouDaiWorkListFromCateActivity_ViewBinding implements Unbinder {
  private KouDaiWorkListFromCateActivity target;

  @UiThread
  public KouDaiWorkListFromCateActivity_ViewBinding(KouDaiWorkListFromCateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiWorkListFromCateActivity_ViewBinding(KouDaiWorkListFromCateActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has another type, so the layout must
    // contain both ids with these view classes.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.progress_horizontal, "field 'recyclerView'", RecyclerView.class);
    target.switch_age = Utils.findRequiredViewAsType(source, R.id.snap, "field 'switch_age'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    KouDaiWorkListFromCateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.switch_age = null;
  }
}
