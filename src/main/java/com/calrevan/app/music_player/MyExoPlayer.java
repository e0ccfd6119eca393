/*
 * Wraps one ExoPlayer instance that plays a single audio source at a time and reports when it
 * ends. The constructor builds the player and registers this object as its event listener.
 * startPlay routes a URL through the MediaPlayerCacheUtils proxy, while startPlayFilePath plays
 * the given path directly; each prepare replaces whatever source was loaded before. Four of the
 * five callbacks only log, and onPlayerStateChanged forwards natural completion to the optional
 * PlayerListener. After destory the player field is null, so nothing else may be called on this
 * wrapper.
 */
package com.calrevan.app.music_player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.vise.log.ViseLog;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;

public class MyExoPlayer implements Player.EventListener{

    SimpleExoPlayer simpleExoPlayer;
    private Context context;

    public MyExoPlayer(Context context){
        this.context  =context;
        simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
        simpleExoPlayer.addListener(this);

    }

    /**
     * Checks the cache state only for the log line, then plays the proxy URL from
     * MediaPlayerCacheUtils rather than musicURL itself.
     */
    public void startPlay(String musicURL){
        ViseLog.e("isCached:"+ MediaPlayerCacheUtils.getInstance().isCached(musicURL)+" "+musicURL);
        String proxyUrl = MediaPlayerCacheUtils.getInstance().getProxyUrl(musicURL);
        ViseLog.e("proxyUrl:" + proxyUrl);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "MyApp"));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(proxyUrl));
        // Setting playWhenReady before prepare makes playback begin as soon as the source is
        // buffered, without a separate play call.
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.prepare(mediaSource);
    }

    public void startPlayFilePath(String filePath){
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "MyApp"));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(filePath));
        simpleExoPlayer.setPlayWhenReady(true);
        simpleExoPlayer.prepare(mediaSource);
    }

    /**
     * Passing true resets the player and drops the current source, so a new start call is needed
     * before anything plays again.
     */
    public void stop(){
        simpleExoPlayer.stop(true);
    }
    /**
     * The listener is removed before release so no late callbacks reach this object; the field is
     * then null, so call no other method afterwards.
     */
    public void destory(){
        simpleExoPlayer.removeListener(this);
        simpleExoPlayer.release();
        simpleExoPlayer = null;
    }
    @Override
    public void onLoadingChanged(boolean isLoading) {
        ViseLog.e("--- onLoadingChanged:"+isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        ViseLog.e("--- onPlayerStateChanged playWhenReady:"+playWhenReady+" playbackState:"+playbackState);
        // Only completion while playWhenReady is set is forwarded, e.g. a track running to its end
        // gives (true, STATE_ENDED); an ended state seen with playWhenReady false is ignored.
        if (playWhenReady==true&&playbackState==Player.STATE_ENDED){
            if (playerListener!=null){
                playerListener.onPlayFinish();
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        ViseLog.e("--- onIsPlayingChanged isPlaying:"+isPlaying);

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        ViseLog.e("--- onPlayerError  :"+error);

    }

    @Override
    public void onSeekProcessed() {
        ViseLog.e("--- onSeekProcessed");

    }

    /**
     * Optional callback; while it is null, completion is simply not reported.
     */
    private PlayerListener playerListener;

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }
}
