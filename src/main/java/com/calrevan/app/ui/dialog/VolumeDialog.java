/*
 * Shows a bottom dialog without a dimmed background that holds one of two volume seek bars, chosen
 * by isKoudai, and hides the other. The listener gets the bar's raw progress only when the user
 * lifts the finger, not while dragging.
 */
package com.calrevan.app.ui.dialog;

import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.calrevan.app.R;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.base.BaseDialog;

/**
 * 音量设置
 */
public final class VolumeDialog {

    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements View.OnClickListener {

        SeekBar seekBar;
        private OnListener mListener;

        public Builder(FragmentActivity activity,boolean isKoudai) {
            super(activity);
            setBackgroundDimEnabled(false);
            setContentView(R.layout.dialog_volume);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            // This first lookup is overwritten by both branches below.
            seekBar = findViewById(R.id.seekbar_volume);
            if (isKoudai) {
                seekBar = findViewById(R.id.seekbar_volume_koudai);
                findViewById(R.id.seekbar_volume).setVisibility(View.GONE);
            } else {
                seekBar = findViewById(R.id.seekbar_volume);
                findViewById(R.id.seekbar_volume_koudai).setVisibility(View.GONE);
            }
            // Forces the chosen bar visible whatever its state in the layout.
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value reported is the raw progress, from 0 up to the chosen bar's max.
                    int progress = seekBar.getProgress();
                    int maxprogress = seekBar.getMax();
                    if (mListener != null) {
                        mListener.onVolumeChanged(seekBar.getProgress());
                    }
                }
            });
        }

        /**
         * Setting progress in code only reaches the empty onProgressChanged, so it never calls the
         * listener.
         */
        public Builder setVolume(int progress){
            seekBar.setProgress(progress);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Any click this builder receives just dismisses the dialog.
            getDialog().dismiss();
        }

    }

    public interface OnListener {

        /**
         * volume is seek bar progress, not a 0 to 1 level.
         */
        void onVolumeChanged(int volume);
    }
}
