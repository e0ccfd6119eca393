/*
 * Wires the views of an AnfuFragment's layout into its fields and sends their clicks to its
 * onClick method, then undoes that wiring. The constructor looks up each id inside the given root
 * view, casts it to the field's type and assigns it on the fragment. For eleven clickable views it
 * also keeps a private reference and installs a debouncing listener that forwards to
 * target.onClick. unbind may be called at most once, after the constructor. It nulls the fragment
 * fields it set and detaches every listener.
 */
package com.calrevan.app.ui.activity.device;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;
import com.calrevan.widget.view.SwitchButton;

public class AnfuFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; a null value means the bindings have already been
   * cleared.
   */
  private AnfuFragment target;

  /**
   * Each *_view field keeps the clickable view apart from the fragment's own field, so unbind can
   * still remove its listener after nulling the fragment fields.
   */
  private View iv_anfu_power_view;

  private View btn_music_alarm_view;

  private View btn_light_alarm_view;

  private View btn_select_music_view;

  private View layout_mode_1_view;

  private View layout_mode_2_view;

  private View layout_mode_3_view;

  private View layout_mode_4_view;

  private View layout_mode_5_view;

  private View layout_mode_6_view;

  private View btn_reset_view;

  /**
   * Runs on the UI thread with source as the inflated root holding every id below. A missing id,
   * or a view of the wrong class, makes the Utils helpers throw IllegalStateException naming the
   * field. Any layout change that drops or retypes one of these views therefore fails at bind
   * time.
   */
  @UiThread
  public AnfuFragment_ViewBinding(AnfuFragment target, View source) {
    this.target = target;

    // Reused scratch variable, so one instance receives the fragment field, the private reference
    // and the listener.
    View view;
    target.layout_error_cover = Utils.findRequiredView(source, R.id.layout_error_cover, "field 'layout_error_cover'");
    target.switch_music = Utils.findRequiredViewAsType(source, R.id.switch_music, "field 'switch_music'", SwitchButton.class);
    target.switch_light = Utils.findRequiredViewAsType(source, R.id.switch_light, "field 'switch_light'", SwitchButton.class);
    target.seek_volume = Utils.findRequiredViewAsType(source, R.id.seek_volume, "field 'seek_volume'", SeekBar.class);
    target.seek_light = Utils.findRequiredViewAsType(source, R.id.seek_light, "field 'seek_light'", SeekBar.class);
    // Clickable views are fetched as plain View first and cast afterwards, because the listener is
    // set on the View itself. The description names both the field and the method so that the
    // error message covers both.
    view = Utils.findRequiredView(source, R.id.iv_anfu_power, "field 'iv_anfu_power' and method 'onClick'");
    target.iv_anfu_power = Utils.castView(view, R.id.iv_anfu_power, "field 'iv_anfu_power'", ImageView.class);
    iv_anfu_power_view = view;
    // The listener captures target, so the view keeps the fragment reachable until unbind removes
    // it. The debouncing base class drops repeat clicks that arrive before its flag is reset on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_music_alarm, "field 'btn_music_alarm' and method 'onClick'");
    target.btn_music_alarm = Utils.castView(view, R.id.btn_music_alarm, "field 'btn_music_alarm'", Button.class);
    btn_music_alarm_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_light_alarm, "field 'btn_light_alarm' and method 'onClick'");
    target.btn_light_alarm = Utils.castView(view, R.id.btn_light_alarm, "field 'btn_light_alarm'", Button.class);
    btn_light_alarm_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Display-only views get no listener and no private reference, so unbind only has to null them
    // on the fragment.
    target.imageview_mode_1 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_1, "field 'imageview_mode_1'", ImageView.class);
    target.imageview_mode_2 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_2, "field 'imageview_mode_2'", ImageView.class);
    target.imageview_mode_3 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_3, "field 'imageview_mode_3'", ImageView.class);
    target.imageview_mode_4 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_4, "field 'imageview_mode_4'", ImageView.class);
    target.imageview_mode_5 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_5, "field 'imageview_mode_5'", ImageView.class);
    target.imageview_mode_6 = Utils.findRequiredViewAsType(source, R.id.imageview_mode_6, "field 'imageview_mode_6'", ImageView.class);
    target.tv_playing_name = Utils.findRequiredViewAsType(source, R.id.tv_playing_name, "field 'tv_playing_name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_music, "field 'btn_select_music' and method 'onClick'");
    target.btn_select_music = Utils.castView(view, R.id.btn_select_music, "field 'btn_select_music'", Button.class);
    btn_select_music_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tv_mode_1 = Utils.findRequiredViewAsType(source, R.id.tv_mode_1, "field 'tv_mode_1'", TextView.class);
    target.tv_mode_2 = Utils.findRequiredViewAsType(source, R.id.tv_mode_2, "field 'tv_mode_2'", TextView.class);
    target.tv_mode_3 = Utils.findRequiredViewAsType(source, R.id.tv_mode_3, "field 'tv_mode_3'", TextView.class);
    target.tv_mode_4 = Utils.findRequiredViewAsType(source, R.id.tv_mode_4, "field 'tv_mode_4'", TextView.class);
    target.tv_mode_5 = Utils.findRequiredViewAsType(source, R.id.tv_mode_5, "field 'tv_mode_5'", TextView.class);
    target.tv_mode_6 = Utils.findRequiredViewAsType(source, R.id.tv_mode_6, "field 'tv_mode_6'", TextView.class);
    // The mode layouts are stored as plain View with no cast, so the fragment fields accept any
    // View class. All six share one onClick, which receives the clicked view to tell them apart.
    view = Utils.findRequiredView(source, R.id.layout_mode_1, "field 'layout_mode_1' and method 'onClick'");
    target.layout_mode_1 = view;
    layout_mode_1_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mode_2, "field 'layout_mode_2' and method 'onClick'");
    target.layout_mode_2 = view;
    layout_mode_2_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mode_3, "field 'layout_mode_3' and method 'onClick'");
    target.layout_mode_3 = view;
    layout_mode_3_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mode_4, "field 'layout_mode_4' and method 'onClick'");
    target.layout_mode_4 = view;
    layout_mode_4_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mode_5, "field 'layout_mode_5' and method 'onClick'");
    target.layout_mode_5 = view;
    layout_mode_5_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_mode_6, "field 'layout_mode_6' and method 'onClick'");
    target.layout_mode_6 = view;
    layout_mode_6_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.view_msg_dot = Utils.findRequiredView(source, R.id.view_msg_dot, "field 'view_msg_dot'");
    // btn_reset is bound for clicks only: no fragment field receives it, so btn_reset_view is its
    // sole reference here.
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onClick'");
    btn_reset_view = view;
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
    AnfuFragment target = this.target;
    // Target is read and cleared first, so a second call throws here instead of calling
    // setOnClickListener on the already nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view tree be collected while the fragment object
    // survives. Fragment code that touches these fields after unbind will see null.
    target.layout_error_cover = null;
    target.switch_music = null;
    target.switch_light = null;
    target.seek_volume = null;
    target.seek_light = null;
    target.iv_anfu_power = null;
    target.btn_music_alarm = null;
    target.btn_light_alarm = null;
    target.imageview_mode_1 = null;
    target.imageview_mode_2 = null;
    target.imageview_mode_3 = null;
    target.imageview_mode_4 = null;
    target.imageview_mode_5 = null;
    target.imageview_mode_6 = null;
    target.tv_playing_name = null;
    target.btn_select_music = null;
    target.tv_mode_1 = null;
    target.tv_mode_2 = null;
    target.tv_mode_3 = null;
    target.tv_mode_4 = null;
    target.tv_mode_5 = null;
    target.tv_mode_6 = null;
    target.layout_mode_1 = null;
    target.layout_mode_2 = null;
    target.layout_mode_3 = null;
    target.layout_mode_4 = null;
    target.layout_mode_5 = null;
    target.layout_mode_6 = null;
    target.view_msg_dot = null;

    // Removing each listener drops the anonymous object that captured target, and only then is the
    // private reference cleared. These fields are non-null only while bound, which the check above
    // guarantees.
    iv_anfu_power_view.setOnClickListener(null);
    iv_anfu_power_view = null;
    btn_music_alarm_view.setOnClickListener(null);
    btn_music_alarm_view = null;
    btn_light_alarm_view.setOnClickListener(null);
    btn_light_alarm_view = null;
    btn_select_music_view.setOnClickListener(null);
    btn_select_music_view = null;
    layout_mode_1_view.setOnClickListener(null);
    layout_mode_1_view = null;
    layout_mode_2_view.setOnClickListener(null);
    layout_mode_2_view = null;
    layout_mode_3_view.setOnClickListener(null);
    layout_mode_3_view = null;
    layout_mode_4_view.setOnClickListener(null);
    layout_mode_4_view = null;
    layout_mode_5_view.setOnClickListener(null);
    layout_mode_5_view = null;
    layout_mode_6_view.setOnClickListener(null);
    layout_mode_6_view = null;
    btn_reset_view.setOnClickListener(null);
    btn_reset_view = null;
  }
}
