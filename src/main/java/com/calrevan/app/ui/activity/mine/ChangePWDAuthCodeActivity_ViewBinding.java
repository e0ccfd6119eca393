/*
 * ButterKnife binding for ChangePWDAuthCodeActivity. On construction it looks up et_code and the
 * copy button under the given root view and routes the button's clicks to target.onClick. unbind
 * undoes both, and a second call throws because the first call clears target.
 */
package com.calrevan.app.ui.activity.mine;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class ChangePWDAuthCodeActivity_ViewBinding implements Unbinder {
  private ChangePWDAuthCodeActivity target;

  private View btnCopyWx;

  @UiThread
  public ChangePWDAuthCodeActivity_ViewBinding(ChangePWDAuthCodeActivity target) {
    // Uses the window's decor view as the search root, so the ids are found anywhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePWDAuthCodeActivity_ViewBinding(final ChangePWDAuthCodeActivity target, View source) {
    this.target = target;

    View view;
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_wx, "method 'onClick'");
    btnCopyWx = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, before forwarding the view to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ChangePWDAuthCodeActivity target = this.target;
    // target doubles as the "still bound" flag: it is non-null only between construction and the
    // first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;

    // Detaching the listener drops its reference to the activity held through target.
    btnCopyWx.setOnClickListener(null);
    btnCopyWx = null;
  }
}
