/*
 * Callback for player events; only onPlayFinish must be implemented, while onGetDuration defaults
 * to doing nothing.
 */
package com.calrevan.app.music_player;

public interface PlayerListener {
    void onPlayFinish();
    default void onGetDuration(int duration){}
}
