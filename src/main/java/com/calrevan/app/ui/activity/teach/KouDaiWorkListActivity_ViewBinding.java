/*
 * Binds the grid RecyclerView and the age SwitchButton of a KouDaiWorkListActivity by resource id
 * and clears them on unbind. Lookups start at the given source view, or the window's decor view by
 * default, and each throws if a view is missing or of the wrong type.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.SwitchButton;

public final class KouDaiWorkListActivity_ViewBinding implements Unbinder {
  private KouDaiWorkListActivity target;

  @UiThread
  public KouDaiWorkListActivity_ViewBinding(KouDaiWorkListActivity target) {
    // Requires the activity's content view to be set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiWorkListActivity_ViewBinding(KouDaiWorkListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.progress_horizontal, "field 'recyclerView'", RecyclerView.class);
    target.switch_age = Utils.findRequiredViewAsType(source, R.id.snap, "field 'switch_age'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    KouDaiWorkListActivity target = this.target;
    // Clearing target first makes a second unbind fail here rather than clear the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.switch_age = null;
  }
}
