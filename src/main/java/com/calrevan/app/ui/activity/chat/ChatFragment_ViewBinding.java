/*
 * Binds ChatFragment's view fields to views found under the given root. For each id it looks the
 * view up, fails with an error naming the field when the view is missing or of the wrong type, and
 * assigns it to the fragment. Five views also get a DebouncingOnClickListener that forwards to the
 * fragment's onClick: cancel-effect, default-effect, cover, record and voice-effect. These five
 * are also kept in this object's own fields so unbind can detach their listeners. unbind nulls
 * every bound field on the fragment and every kept view, and a second call throws.
 */
package com.calrevan.app.ui.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.calrevan.app.R;
import com.calrevan.app.widget.LineProgressView;
import com.calrevan.widget.view.SwitchButton;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  /**
   * Kept only so unbind can remove the click listener, separate from the fragment's own field.
   */
  private View btnCancelEffectView;

  private View btnDefaultEffectView;

  private View layoutCoverView;

  private View btnRecordView;

  private View ivVoiceEffectView;

  /**
   * The only constructor; the caller supplies the fragment's root view, and every id below must be
   * present in it.
   */
  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.layout_duration = Utils.findRequiredView(source, R.id.layout_duration, "field 'layout_duration'");
    target.volume_progress_1 = Utils.findRequiredViewAsType(source, R.id.volume_progress_1, "field 'volume_progress_1'", LineProgressView.class);
    target.volume_progress_2 = Utils.findRequiredViewAsType(source, R.id.volume_progress_2, "field 'volume_progress_2'", LineProgressView.class);
    target.btn_delete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btn_delete'", ImageView.class);
    // This view serves both as a field and as a click source, so one lookup fills both the
    // fragment field and the kept reference.
    view = Utils.findRequiredView(source, R.id.btn_cancel_effect, "field 'btn_cancel_effect' and method 'onClick'");
    target.btn_cancel_effect = view;
    btnCancelEffectView = view;
    // Debounced so that repeated taps in quick succession reach the fragment's shared onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_default_effect, "field 'btn_default_effect' and method 'onClick'");
    target.btn_default_effect = view;
    btnDefaultEffectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_cover, "field 'layout_cover' and method 'onClick'");
    target.layout_cover = view;
    layoutCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'onClick'");
    // Found as a plain View for the listener, then cast to ImageView for the field; the uncast
    // view is what unbind detaches.
    target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", ImageView.class);
    btnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.switch_speak = Utils.findRequiredViewAsType(source, R.id.switch_speak, "field 'switch_speak'", SwitchButton.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    target.tv_effect_name = Utils.findRequiredViewAsType(source, R.id.tv_effect_name, "field 'tv_effect_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_voice_effect, "field 'iv_voice_effect' and method 'onClick'");
    // Same field-plus-listener pattern as btn_record, cast to ImageView.
    target.iv_voice_effect = Utils.castView(view, R.id.iv_voice_effect, "field 'iv_voice_effect'", ImageView.class);
    ivVoiceEffectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layout_effect = Utils.findRequiredView(source, R.id.layout_effect, "field 'layout_effect'");
    target.layout_speak = Utils.findRequiredView(source, R.id.layout_speak, "field 'layout_speak'");
    target.tv_mode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'tv_mode'", TextView.class);
    target.tv_mic_off_tip = Utils.findRequiredViewAsType(source, R.id.tv_mic_off_tip, "field 'tv_mic_off_tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // Guards against a second unbind, which would otherwise act on already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so any later access in the fragment sees
    // null rather than a stale view.
    target.layout_duration = null;
    target.volume_progress_1 = null;
    target.volume_progress_2 = null;
    target.btn_delete = null;
    target.btn_cancel_effect = null;
    target.btn_default_effect = null;
    target.layout_cover = null;
    target.btn_record = null;
    target.recyclerView = null;
    target.smartRefreshLayout = null;
    target.tv_duration = null;
    target.switch_speak = null;
    target.iv_bg = null;
    target.tv_effect_name = null;
    target.iv_voice_effect = null;
    target.layout_effect = null;
    target.layout_speak = null;
    target.tv_mode = null;
    target.tv_mic_off_tip = null;

    // Listeners are removed through the kept views, because the matching fragment fields were just
    // nulled.
    btnCancelEffectView.setOnClickListener(null);
    btnCancelEffectView = null;
    btnDefaultEffectView.setOnClickListener(null);
    btnDefaultEffectView = null;
    layoutCoverView.setOnClickListener(null);
    layoutCoverView = null;
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    ivVoiceEffectView.setOnClickListener(null);
    ivVoiceEffectView = null;
  }
}
