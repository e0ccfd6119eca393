/*
 * Receives playback-finished notices; onGetDuration defaults to nothing, so overriding it is
 * optional.
 */
package com.calrevan.app.play_music;

public interface PlayerListener {
    void onPlayFinish();

    default void onGetDuration(int progress) {
    }
}
