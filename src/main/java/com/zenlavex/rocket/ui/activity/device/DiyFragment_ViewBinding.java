/*
 * Connects a DiyFragment to its inflated layout. The constructor looks up six TextViews by id,
 * assigns them to the fragment's fields and wires the two rows' clicks to target.onClick through
 * debouncing listeners. unbind undoes all of this and may run only once after construction.
 */
package com.zenlavex.rocket.ui.activity.device;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavex.rocket.R;

public class DiyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private DiyFragment target;

  /**
   * Row views are kept so unbind can remove their click listeners.
   */
  private View layoutMusicView;
  private View layoutStoryView;

  @UiThread
  public DiyFragment_ViewBinding(final DiyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // TextView. The quoted text names the field in that error.
    target.tv_music_desc = Utils.findRequiredViewAsType(source, R.id.tv_music_desc, "field 'tv_music_desc'", TextView.class);
    target.tv_story_desc = Utils.findRequiredViewAsType(source, R.id.tv_story_desc, "field 'tv_story_desc'", TextView.class);
    target.tv_story_created_count = Utils.findRequiredViewAsType(source, R.id.tv_story_created_count, "field 'tv_story_created_count'", TextView.class);
    target.tv_music_created_count = Utils.findRequiredViewAsType(source, R.id.tv_music_created_count, "field 'tv_music_created_count'", TextView.class);
    target.tv_music_draft_count = Utils.findRequiredViewAsType(source, R.id.tv_music_draft_count, "field 'tv_music_draft_count'", TextView.class);
    target.tv_story_draft_count = Utils.findRequiredViewAsType(source, R.id.tv_story_draft_count, "field 'tv_story_draft_count'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_music, "method 'onClick'");
    layoutMusicView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so one rapid double tap starts a single activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_story, "method 'onClick'");
    layoutStoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call, then clears the target reference before nulling
   * the fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    DiyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_music_desc = null;
    target.tv_story_desc = null;
    target.tv_story_created_count = null;
    target.tv_music_created_count = null;
    target.tv_music_draft_count = null;
    target.tv_story_draft_count = null;

    // Removing the listeners drops their references to the fragment, so the row views no longer
    // keep it reachable.
    layoutMusicView.setOnClickListener(null);
    layoutMusicView = null;
    layoutStoryView.setOnClickListener(null);
    layoutStoryView = null;
  }
}
