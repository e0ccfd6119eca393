/*
 * Wraps one ExoPlayer SimpleExoPlayer that plays a single audio item, taken either from a URL
 * routed through MediaPlayerCacheUtils or from a local path. The instance registers itself as the
 * player's listener. Reaching the end of playback and playback errors both reach the one
 * PlayerListener through onPlayFinish, while the other callbacks only log. The player is built in
 * the constructor and released by destory, and no other method may be called after that.
 */
package com.calrevan.app.play_music;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.vise.log.ViseLog;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;

public class MyExoPlayer implements Player.EventListener {

    private Context context;
    /**
     * Created in the constructor and set to null by destory; startPlay, startPlayFilePath, stop
     * and destory all dereference it.
     */
    SimpleExoPlayer simpleExoPlayer = null;
    private PlayerListener playerListener;


    public MyExoPlayer(Context context) {
        this.context = context;
        simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
        // Registering this instance routes the player's state, loading and error callbacks into
        // the overrides below.
        simpleExoPlayer.addListener(this);
    }


    /**
     * Loads the address returned by getProxyUrl, not url itself; isCached is only logged and does
     * not change the source.
     */
    public void startPlay(String url) {
        boolean isCached = MediaPlayerCacheUtils.getInstance().isCached(url);
        ViseLog.e("isCached:" + isCached + " " + url);
        String proxyUrl = MediaPlayerCacheUtils.getInstance().getProxyUrl(url);
        ViseLog.e("proxyUrl:" + proxyUrl);
        // DefaultDataSourceFactory chooses a reader by URI scheme, so this same setup serves http
        // proxy addresses and file paths.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                context, Util.getUserAgent(context, "MyApp"));

        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(proxyUrl));
        // Setting playWhenReady before prepare lets playback start by itself once the player
        // reaches STATE_READY; prepare replaces any earlier source.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.prepare(audioSource);
    }


    /**
     * Same pipeline as startPlay without the cache proxy; a plain path with no scheme is read as a
     * local file.
     */
    public void startPlayFilePath(String videoPathString) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                context, Util.getUserAgent(context, "MyApp"));

        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPathString));
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.prepare(audioSource);
    }

    /**
     * stop(true) resets the player to STATE_IDLE and drops the source, so onPlayFinish does not
     * fire and playing again needs a new start call.
     */
    public void stop() {
        simpleExoPlayer.stop(true);
    }

    /**
     * Removing the listener before release keeps later callbacks from reaching this object; after
     * this, other calls throw NullPointerException.
     */
    public void destory() {
        simpleExoPlayer.removeListener(this);
        simpleExoPlayer.release();
        simpleExoPlayer = null;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        ViseLog.e("--- onLoadingChanged:" + isLoading);
    }

    /*
    Player.STATE_IDLE;      //i = 1;这是播放器的初始化状态。

    Player.STATE_BUFFERING; //i = 2;播放器正在缓冲数据，不能立即播放。

    Player.STATE_READY;     //i = 3;播放器能够立即从当前位置播放。

    Player.STATE_ENDED;     //i = 4;播放器完成了媒体的播放。
    * */

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        ViseLog.e("--- onPlayerStateChanged playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
        // onPlayFinish fires only when the item ends while playWhenReady is true.
        if (playWhenReady && playbackState == Player.STATE_READY) {
        } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
            if (playerListener != null) {
                playerListener.onPlayFinish();
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

        ViseLog.e("--- onIsPlayingChanged isPlaying:" + isPlaying);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        ViseLog.e("--- onPlayerError  :" + error);
        // Errors reuse onPlayFinish, so the listener cannot tell a failed item from one that
        // played to the end.
        if (playerListener != null) {
            playerListener.onPlayFinish();
        }
    }

    @Override
    public void onSeekProcessed() {
        ViseLog.e("--- onSeekProcessed");
    }

    /**
     * Replaces any earlier listener; null silences notifications because both users check for it.
     */
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }
}
