/*
 * Binds the play screen's views to fields of a PlayActivity and sends taps on eight of them to the
 * activity's single onClick method, then undoes all of this on unbind. The constructor looks up
 * each view by id under a source view and casts it where the field has a specific type. It also
 * keeps each clickable view in a private field so that unbind can later detach its listener. Call
 * unbind once, after construction; a second call throws because target has already been cleared.
 */
package com.calrevan.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public final class PlayActivity_ViewBinding implements Unbinder {
  private PlayActivity target;

  /**
   * Each of these view fields is kept only so unbind can remove the click listener. Each is set in
   * the constructor at the same point its listener is attached.
   */
  private View view7f090180;

  private View view7f09008c;

  private View view7f0901e1;

  private View view7f090173;

  private View view7f090091;

  private View view7f09008b;

  private View view7f0901ce;

  private View view7f09019f;

  @UiThread
  public PlayActivity_ViewBinding(PlayActivity target) {
    // The window's decor view is used as the lookup root, so the activity's content view must
    // already be set. Otherwise the required-view lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayActivity_ViewBinding(final PlayActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is absent or the view is not an ImageView. The quoted text names
    // the field in that error message.
    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_queue, "field 'iv_queue' and method 'onClick'");
    target.iv_queue = Utils.castView(view, R.id.iv_queue, "field 'iv_queue'", ImageView.class);
    view7f090180 = view;
    // A debouncing listener suppresses rapid repeat clicks, so a double tap reaches onClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_create_time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tv_create_time'", TextView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.tv_playing_progress = Utils.findRequiredViewAsType(source, R.id.tv_playing_progress, "field 'tv_playing_progress'", TextView.class);
    target.iv_playtype = Utils.findRequiredViewAsType(source, R.id.iv_playtype, "field 'iv_playtype'", ImageView.class);
    target.tv_playtype = Utils.findRequiredViewAsType(source, R.id.tv_playtype, "field 'tv_playtype'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_play, "field 'btn_play' and method 'onClick'");
    target.btn_play = Utils.castView(view, R.id.btn_play, "field 'btn_play'", ImageView.class);
    view7f09008c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_clock = Utils.findRequiredViewAsType(source, R.id.tv_clock, "field 'tv_clock'", TextView.class);
    target.iv_clock = Utils.findRequiredViewAsType(source, R.id.iv_clock, "field 'iv_clock'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_volume, "field 'layout_volume' and method 'onClick'");
    // layout_volume is stored as a plain View, so no cast is needed.
    target.layout_volume = view;
    view7f0901e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layout_koudai = Utils.findRequiredView(source, R.id.layout_koudai, "field 'layout_koudai'");
    target.layout_gf = Utils.findRequiredView(source, R.id.layout_gf, "field 'layout_gf'");
    target.iv_head_koudai = Utils.findRequiredViewAsType(source, R.id.iv_head_koudai, "field 'iv_head_koudai'", ImageView.class);
    target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    // iv_list and the views after it are bound only for their click listener; the activity has no
    // field for them.
    view = Utils.findRequiredView(source, R.id.iv_list, "method 'onClick'");
    view7f090173 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_previous, "method 'onClick'");
    view7f090091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    view7f09008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_playtype, "method 'onClick'");
    view7f0901ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_clock, "method 'onClick'");
    view7f09019f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlayActivity target = this.target;
    // A null target means unbind has already run, so repeated calls are rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the layout's views.
    target.iv_head = null;
    target.iv_queue = null;
    target.tv_title = null;
    target.tv_create_time = null;
    target.tv_duration = null;
    target.tv_playing_progress = null;
    target.iv_playtype = null;
    target.tv_playtype = null;
    target.btn_play = null;
    target.tv_clock = null;
    target.iv_clock = null;
    target.layout_volume = null;
    target.layout_koudai = null;
    target.layout_gf = null;
    target.iv_head_koudai = null;
    target.iv_bg = null;

    // Removing the listener matters because each anonymous listener captures target. A view that
    // outlives the activity would otherwise keep it reachable.
    view7f090180.setOnClickListener(null);
    view7f090180 = null;
    view7f09008c.setOnClickListener(null);
    view7f09008c = null;
    view7f0901e1.setOnClickListener(null);
    view7f0901e1 = null;
    view7f090173.setOnClickListener(null);
    view7f090173 = null;
    view7f090091.setOnClickListener(null);
    view7f090091 = null;
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
    view7f0901ce.setOnClickListener(null);
    view7f0901ce = null;
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
  }
}
