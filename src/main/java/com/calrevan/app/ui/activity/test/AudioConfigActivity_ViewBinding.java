/*
 * Binds the three EditText fields of an AudioConfigActivity by view id and sets them back to null
 * on unbind. One instance holds one target until unbind drops it.
 */
package com.calrevan.app.ui.activity.test;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrevan.app.R;

public class AudioConfigActivity_ViewBinding implements Unbinder {
  private AudioConfigActivity target;

  @UiThread
  public AudioConfigActivity_ViewBinding(AudioConfigActivity target) {
    // With no root view given, the lookup starts from the window's decor view, which contains the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioConfigActivity_ViewBinding(AudioConfigActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent from source
    // or has another type, so a layout without these ids cannot bind.
    target.edit_samplerate = Utils.findRequiredViewAsType(source, R.id.edit_samplerate, "field 'edit_samplerate'", EditText.class);
    target.edit_bitrate = Utils.findRequiredViewAsType(source, R.id.edit_bitrate, "field 'edit_bitrate'", EditText.class);
    target.edit_quality = Utils.findRequiredViewAsType(source, R.id.edit_quality, "field 'edit_quality'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioConfigActivity target = this.target;
    // A second unbind call throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_samplerate = null;
    target.edit_bitrate = null;
    target.edit_quality = null;
  }
}
