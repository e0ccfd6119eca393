package com.calrevan.app.play_music;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.vise.log.ViseLog;
import com.calrevan.audio.mediaplayer.MediaPlayerCacheUtils;

/**
 * Music player on one SimpleExoPlayer, built with the application context, so it can be created
 * with new MyMusicPlayer(). Remote urls go through the cache proxy (MediaPlayerCacheUtils).
 * Repeats the current track by default (setAutoRepeat(false) turns that off, then the end of a
 * track, like a playback error, reaches PlayerListener.onPlayFinish). The volume set last with
 * setVolume is kept as getLastVolume, so mute() can be undone with setVolume(getLastVolume()).
 * <p>
 * The player lives on the main looper. Callers also call from http callback threads, so commands
 * from another thread are posted to the main thread (in call order), and the getters there return
 * the values last seen on the main thread. Positions and durations are in milliseconds.
 */
public class MyMusicPlayer implements Player.Listener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private PlayerListener playerListener;
    private float lastVolume = 1.0f;
    private boolean durationReported;
    private volatile int duration;
    private volatile int currentPosition;

    public MyMusicPlayer() {
        player = new SimpleExoPlayer.Builder(Utils.getApp()).setLooper(Looper.getMainLooper()).build();
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.addListener(this);
    }

    /**
     * Plays a remote url from its start, through the cache proxy.
     */
    public void startPlay(String url) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                setSource(MediaPlayerCacheUtils.getInstance().getProxyUrl(url));
                player.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Plays a local file (path or file uri) from its start, without the proxy.
     */
    public void startPlayFilePath(String filePath) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                setSource(filePath);
                player.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Prepares a remote url without playing it; start() plays it. The duration is reported through
     * PlayerListener.onGetDuration once it is known.
     */
    public void loadMusic(String url) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                setSource(MediaPlayerCacheUtils.getInstance().getProxyUrl(url));
                player.setPlayWhenReady(false);
            }
        });
    }

    /**
     * Loads a remote url through the cache proxy without playing it, so the proxy caches it and a
     * later seekToPlaying plays from the cache.
     */
    public void startCache(String url) {
        loadMusic(url);
    }

    /**
     * Plays the loaded track: continues after a pause, starts again from 0 after the end, and
     * prepares again after stop() or an error.
     */
    public void start() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                play();
            }
        });
    }

    public void pause() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(false);
            }
        });
    }

    /**
     * Continues from the paused position.
     */
    public void resume() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
    }

    /**
     * Jumps to position (ms) of the loaded track and plays from there.
     */
    public void seekToPlaying(int position) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.seekTo(Math.max(position, 0));
                currentPosition = Math.max(position, 0);
                play();
            }
        });
    }

    /**
     * Stops playback; the track stays loaded and a later start() plays it from 0.
     */
    public void stop() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setPlayWhenReady(false);
                player.stop();
                player.seekTo(0);
                currentPosition = 0;
            }
        });
    }

    /**
     * Releases the player. Nothing may be called afterwards.
     */
    public void destory() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.removeListener(MyMusicPlayer.this);
                player.release();
                player = null;
            }
        });
    }

    /**
     * 0..1; remembered as the last volume.
     */
    public void setVolume(float volume) {
        lastVolume = volume;
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setVolume(volume);
            }
        });
    }

    /**
     * Silences the player without changing the last volume.
     */
    public void mute() {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setVolume(0f);
            }
        });
    }

    public float getLastVolume() {
        return lastVolume;
    }

    /**
     * true repeats the current track endlessly (the default); false lets it end.
     */
    public void setAutoRepeat(boolean autoRepeat) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                player.setRepeatMode(autoRepeat ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            }
        });
    }

    /**
     * Duration of the loaded track in ms, 0 while unknown.
     */
    public int getDuration() {
        if (isPlayerThread() && player != null) {
            long d = player.getDuration();
            duration = d == C.TIME_UNSET ? 0 : (int) d;
        }
        return duration;
    }

    /**
     * Playback position in ms.
     */
    public int getCurrentPosition() {
        if (isPlayerThread() && player != null) {
            currentPosition = (int) player.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * One listener; a later call replaces it.
     */
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    private void setSource(String uri) {
        durationReported = false;
        duration = 0;
        currentPosition = 0;
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
    }

    private void play() {
        if (player.getPlaybackState() == Player.STATE_IDLE && player.getMediaItemCount() > 0) {
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    private boolean isPlayerThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnPlayerThread(final Runnable runnable) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    runnable.run();
                }
            }
        };
        if (isPlayerThread()) {
            guarded.run();
        } else {
            mainHandler.post(guarded);
        }
    }

    /**
     * The duration is known with the timeline, before playback is ready (a track still buffering).
     */
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        if (getDuration() > 0) {
            reportDuration();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            reportDuration();
        } else if (state == Player.STATE_ENDED) {
            currentPosition = getDuration();
            if (player.getPlayWhenReady() && playerListener != null) {
                playerListener.onPlayFinish();
            }
        }
    }

    private void reportDuration() {
        if (!durationReported) {
            durationReported = true;
            int d = getDuration();
            if (playerListener != null) {
                playerListener.onGetDuration(d);
            }
        }
    }

    /**
     * An error is reported like the end of the track, as MyExoPlayer does.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        ViseLog.e("--- MyMusicPlayer onPlayerError :" + error);
        if (playerListener != null) {
            playerListener.onPlayFinish();
        }
    }
}
