/*
 * Streams a raw PCM file to one shared AudioTrack on a background thread, with seek, pause, loop
 * and volume control. setAudioConfig must run before play, because it builds the track and sets
 * bufferSize. Each play waits for any previous thread to end, reopens the file, positions it and
 * starts a new PlayingThread. That thread reads chunks, writes them to the track and reports
 * progress until the file ends or playing is cleared. Its finally block stops the track, closes
 * the file and reports completion; while loop is set, it calls play again from that same thread.
 */
package com.calrevan.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PCMPlayer {
    private String TAG = "PCMPlayer";
    private float volume = 1;
    /**
     * Volatile because play, stop and the playing thread's finally block all read or write it from
     * different threads.
     */
    volatile boolean loop = true;
    private volatile boolean playing;
    private PlayListener playListener;
    AudioConfig audioConfig;
    AudioTrack audioTrack;
    long totalLenth;
    String filePath;

    int bufferSize;
    /**
     * While set, the playing thread keeps looping without reading or writing, so no new audio is
     * queued.
     */
    volatile boolean paused = false;
    /**
     * 播放中的buffer，用于对PCM实时处理
     */
    byte[] playingBuffer;
    RandomAccessFile raf = null;

    public enum PlayState {
        State_Init,
        State_Playing,
        State_Pause,
        State_Stop
    }

    PlayState playState;

    public PlayState getPlayState() {
        return playState;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Rebuilds the track from the new config and resets the state to State_Init; any old track is
     * released first.
     */
    public void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
        initAudioTrack();
    }

    private void initAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        bufferSize = AudioUtils.getMinBufferSize(audioConfig);
        LogUtils.e(" play bufferSize:" + bufferSize);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.getSampleRateInHz(), getChannelConfig(),
                audioConfig.getAudioFormat(), bufferSize, AudioTrack.MODE_STREAM);
        playState = PlayState.State_Init;
    }

    private int getChannelConfig() {
        if (audioConfig.getChannelCount() == 1) {
            return AudioFormat.CHANNEL_OUT_MONO;
        } else if (audioConfig.getChannelCount() == 2) {
            return AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    /**
     * Bytes per frame from the track's encoding: 8-bit counts as 1, float as 4 and any other
     * encoding as 2, times the channel count, so 16-bit stereo gives 4.
     */
    private int getFrameSize() {
        int format = audioTrack.getAudioFormat();
        int bytesPerSample = format == AudioFormat.ENCODING_PCM_8BIT ? 1
                : format == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return bytesPerSample * audioTrack.getChannelCount();
    }

    public void play(String filePath) {
        play(filePath, 0);
    }

    public void play(String filePath, float startPosition) {
        Log.e(TAG, "---- play:" + startPosition);
        this.filePath = filePath;
        // Skipped when called from the playing thread itself, as the loop restart does, because a
        // thread joining itself would wait forever.
        if (playingThread != null && playingThread != Thread.currentThread()) {
            boolean keepLoop = loop;
            // loop is cleared during the join so the old thread's finally block does not start its
            // own replay; it is restored afterwards.
            loop = false;
            playing = false;
            try {
                playingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            loop = keepLoop;
        }
        playing = true;
        playState = PlayState.State_Playing;
        try {
            // The finished thread may already have closed this handle; closing it again has no
            // effect.
            if (raf != null) {
                raf.close();
                raf = null;
            }
            raf = new RandomAccessFile(this.filePath, "r");

            // Seeks before the thread starts, because run takes its start position from the file
            // pointer.
            seekTo(startPosition);
            start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            playing = false;
            playState = PlayState.State_Stop;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a fraction of the file length into a byte offset, rounded down to a whole frame. A
     * 1000003-byte file at 0.5 gives 500001, then 500000 for 4-byte frames. It needs audioTrack
     * for the frame size.
     */
    public void seekTo(float position) {
        Log.e(TAG, "---- seekTo:" + position);
        if (raf != null) {
            try {
                long offset = (long) (raf.length() * position);
                seekTo(offset - offset % getFrameSize());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the byte position without frame alignment; during playback this also moves the running
     * thread's reads, since both use raf.
     */
    public void seekTo(long position) {
        if (raf != null) {
            try {
                raf.seek(position);
                totalLenth = position;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only flags the thread, which ends after its current chunk; with loop cleared, its finally
     * block does not restart.
     */
    public void stop() {
        playing = false;
        loop = false;
        playState = PlayState.State_Stop;
    }

    /**
     * The track itself is not paused, so audio already queued still plays out.
     */
    public void pause() {
        paused = true;
        playState = PlayState.State_Pause;
    }

    public void resume() {
        if (paused) {
            paused = false;
        }
        playState = PlayState.State_Playing;
    }

    private void start() {
        playingThread = new PlayingThread();
        playingThread.start();
    }

    public byte[] getPlayingBuffer() {
        return playingBuffer;
    }

    PlayingThread playingThread;

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    class PlayingThread extends Thread {
        @Override
        public void run() {
            try {
                audioTrack.setVolume(getVolume());
                audioTrack.play();
                long fileSize = raf.length();
                // Taken from the file pointer set by seekTo, so an earlier seek becomes the start.
                totalLenth = raf.getFilePointer();
                Log.e(TAG, " ---- startplay startposition:" + totalLenth+" startprogress:"+totalLenth*1.0f/fileSize);
                byte[] buffer = new byte[bufferSize];
                int len;
                while (playing) {
                    if (paused) {
                        // Loops without sleeping until resume clears paused or stop clears
                        // playing.
                        continue;
                    } else {
                        if ((len = raf.read(buffer)) != -1) {
                            totalLenth += len;
                            // A copy is published for getPlayingBuffer; after a short final read,
                            // the bytes past len are still from the previous chunk.
                            playingBuffer = ArrayUtils.copy(buffer);
                            audioTrack.write(buffer, 0, len);
                            if (playListener != null) {
                                playListener.onPlayProgress(totalLenth * 1f / fileSize);
                            }
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "playPCMRecord: e : " + e);
            } finally {
                playing = false;
                playingBuffer = null;
                Log.e(TAG, " ---- play finish totalLenth：" + totalLenth+" loop:"+loop);
                // The track is stopped but not released, so the next play reuses it.
                if (audioTrack != null) {
                    audioTrack.stop();
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Fires on every end, including stop, errors and the join done by play.
                if (playListener != null) {
                    playListener.onPlayComplete();
                }
                playState = PlayState.State_Stop;
                // totalLenth > 0 skips the restart when nothing was read, such as for an empty
                // file.
                if (loop && totalLenth > 0) {
                    play(filePath); // the file is closed above: a loop opens it again from the start
                }
            }
        }
    }

    public interface PlayListener {
        void onPlayProgress(float progress);

        void onPlayComplete();
    }
}
