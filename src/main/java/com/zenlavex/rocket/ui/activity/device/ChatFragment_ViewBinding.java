/*
 * Connects ChatFragment's view fields to the views with matching ids under the given root. Taps on
 * iv_voice_effect are routed to target.onClick through a debouncing listener. unbind reverses all
 * of this and may run only once.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;
import com.zenlavex.widget.view.SwitchButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ChatFragment_ViewBinding implements Unbinder {
/**
 * Set to null in unbind, which marks the bindings as cleared.
 */
private ChatFragment target;

/**
 * Kept so unbind can remove the click listener it attached.
 */
private View ivVoiceEffectView;

@UiThread
public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, and the message
    // names the field.
    target.btn_record = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btn_record'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.switch_anfu = Utils.findRequiredViewAsType(source, R.id.switch_anfu, "field 'switch_anfu'", SwitchButton.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.tv_effect_name = Utils.findRequiredViewAsType(source, R.id.tv_effect_name, "field 'tv_effect_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_voice_effect, "field 'iv_voice_effect' and method 'onClick'");
    target.iv_voice_effect = Utils.castView(view, R.id.iv_voice_effect, "field 'iv_voice_effect'", ImageView.class);
    ivVoiceEffectView = view;
      // DebouncingOnClickListener ignores a tap that arrives right after a previous one.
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
    ChatFragment target = this.target;
    // A second call to unbind throws here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_record = null;
    target.recyclerView = null;
    target.smartRefreshLayout = null;
    target.tv_duration = null;
    target.switch_anfu = null;
    target.iv_bg = null;
    target.tv_effect_name = null;
    target.iv_voice_effect = null;

    // Removes the listener so the view no longer holds a reference to the fragment.
    ivVoiceEffectView.setOnClickListener(null);
    ivVoiceEffectView = null;
}
}
