/*
 * Butter Knife binding for TeachFragment. The constructor looks up four required views and stores
 * them in the fragment's fields. It also routes taps on layout_search to onClick through a
 * debouncing listener. unbind clears all of these and may run only once per binding.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class TeachFragment_ViewBinding implements Unbinder {
  private TeachFragment target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View layoutSearch;

  @UiThread
  public TeachFragment_ViewBinding(TeachFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the source view or the view has the
    // wrong type.
    target.recyclerView_category = Utils.findRequiredViewAsType(source, R.id.recyclerView_category, "field 'recyclerView_category'", RecyclerView.class);
    target.layout_fragment = Utils.findRequiredViewAsType(source, R.id.layout_fragment, "field 'layout_fragment'", LinearLayout.class);
    target.layout_gf_0 = Utils.findRequiredViewAsType(source, R.id.layout_gf_0, "field 'layout_gf_0'", LinearLayout.class);
    target.layout_gf_1 = Utils.findRequiredViewAsType(source, R.id.layout_gf_1, "field 'layout_gf_1'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_search, "method 'onClick'");
    layoutSearch = view;
    // DebouncingOnClickListener drops taps that come too soon after a previous one, before
    // onClick's own fast-click check runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachFragment target = this.target;
    // A second unbind fails here, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_category = null;
    target.layout_fragment = null;
    target.layout_gf_0 = null;
    target.layout_gf_1 = null;

    layoutSearch.setOnClickListener(null);
    layoutSearch = null;
  }
}
