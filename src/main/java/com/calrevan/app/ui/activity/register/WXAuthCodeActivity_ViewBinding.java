/*
 * Binds WXAuthCodeActivity's views for ButterKnife. The constructor finds et_code and the copy
 * button in the given root view and sends debounced button clicks to the activity's onClick.
 * unbind releases both.
 */
package com.calrevan.app.ui.activity.register;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class WXAuthCodeActivity_ViewBinding implements Unbinder {
  private WXAuthCodeActivity target;

  private View copyWxView;

  @UiThread
  public WXAuthCodeActivity_ViewBinding(WXAuthCodeActivity target) {
    // With no root view given, the window's decor view is searched, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WXAuthCodeActivity_ViewBinding(final WXAuthCodeActivity target, View source) {
    this.target = target;

    View view;
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_wx, "method 'onClick'");
    copyWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WXAuthCodeActivity target = this.target;
    // unbind works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_code = null;

    // Removing the listener drops the anonymous listener's reference to the activity along with
    // the button.
    copyWxView.setOnClickListener(null);
    copyWxView = null;
  }
}
