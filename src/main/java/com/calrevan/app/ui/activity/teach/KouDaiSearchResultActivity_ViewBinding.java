/*
 * Binds the search result screen's views: the constructor looks up two RecyclerViews and a
 * SwitchButton by id under a root view and stores them in the activity's fields, and unbind clears
 * those fields along with the held activity.
 */
package com.calrevan.app.ui.activity.teach;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.SwitchButton;

public class KouDaiSearchResultActivity_ViewBinding implements Unbinder {
  private KouDaiSearchResultActivity target;

  @UiThread
  public KouDaiSearchResultActivity_ViewBinding(KouDaiSearchResultActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public KouDaiSearchResultActivity_ViewBinding(KouDaiSearchResultActivity target, View source) {
    this.target = target;

    target.recyclerView_tag = Utils.findRequiredViewAsType(source, R.id.recyclerView_tag, "field 'recyclerView_tag'", RecyclerView.class);
    target.recyclerView_content = Utils.findRequiredViewAsType(source, R.id.recyclerView_content, "field 'recyclerView_content'", RecyclerView.class);
    target.switch_age = Utils.findRequiredViewAsType(source, R.id.switch_age, "field 'switch_age'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KouDaiSearchResultActivity target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_tag = null;
    target.recyclerView_content = null;
    target.switch_age = null;
  }
}
