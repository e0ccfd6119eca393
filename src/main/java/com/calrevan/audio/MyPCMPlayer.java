/*
 * Streams a raw PCM file to an AudioTrack on a background thread, with pause, resume, seek, loop
 * and volume control. Every play, seek or resume clears the current PlayingThread's flag without
 * waiting for it. It then starts a fresh thread that opens its own RandomAccessFile and AudioTrack
 * and releases both when it ends. The outer class keeps the state that outlives threads: the
 * volume, the loop flag, the byte offset saved on pause and the listener. The running thread
 * publishes a copy of each chunk in playingBuffer and reports progress as a fraction of the file
 * size.
 */
package com.calrevan.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.blankj.utilcode.util.ArrayUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MyPCMPlayer {
    private String TAG = "MyPCMPlayer";
    /**
     * Kept here so each new thread's track starts at the last volume set; see run.
     */
    private float volume = 1;
    boolean loop = true;
    String filePath;
    private boolean playing;
    private PlayListener playListener;
    AudioConfig audioConfig;
    /**
     * Byte offset where the last paused thread had got to; resume starts a new thread from it.
     */
    long playedLength = 0;

    /**
     * Size of each read and write chunk, and also the unit that start offsets are rounded down to
     * in run.
     */
    int bufferSize;
    /**
     * 播放中的buffer，用于对PCM实时处理
     */
    byte[] playingBuffer;
    PlayState playState;

    PlayingThread playingThread;

    public enum PlayState {
        State_Init,
        State_Playing,
        State_Pause,
        State_Stop
    }

    /**
     * Called from the caller's thread and from the playing thread, which sets State_Playing again
     * on every chunk.
     */
    private void setPlayState(PlayState playState) {
        this.playState = playState;
        Log.e(TAG, " setPlayState:" + playState);
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (playingThread != null) {
            playingThread.setVolume(volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    public MyPCMPlayer(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
        setPlayState(PlayState.State_Init);
        bufferSize = AudioUtils.getPlayMinBufferSize(audioConfig);
    }

    /**
     * Channel count 1 maps to mono; any other count, including more than two, falls back to
     * stereo.
     */
    private int getChannelConfig() {
        if (audioConfig.getChannelCount() == 1) {
            return AudioFormat.CHANNEL_OUT_MONO;
        } else if (audioConfig.getChannelCount() == 2) {
            return AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    public void play(String filePath) {
        play(filePath, 0, false);
    }

    /**
     * startPosition is a fraction of the file length from 0 to 1, not a byte offset; the
     * PlayingThread constructor converts it.
     */
    public void play(String filePath, float startPosition, boolean loop) {
        Log.e(TAG, "---- play:" + startPosition);
        this.loop = loop;
        this.filePath = filePath;
        playing = true;
        setPlayState(PlayState.State_Playing);
        seekTo(startPosition);
    }

    /**
     * The old thread is only flagged, not joined; it releases its own track and file when its loop
     * next checks the flag.
     */
    public void seekTo(float position) {
        Log.e(TAG, "---- seekTo:" + position);
        if (playingThread != null) {
            playingThread.stopPlay();
            playingThread = null;
        }
        playingThread = new PlayingThread(filePath, position);
        playingThread.startPlay();
    }

    /**
     * Byte-offset variant used by resume; the offset is rounded down to a multiple of bufferSize
     * when the thread runs.
     */
    public void seekTo(long position) {
        if (playingThread != null) {
            playingThread.stopPlay();
            playingThread = null;
        }
        playingThread = new PlayingThread(filePath, position);
        playingThread.startPlay();
    }

    /**
     * Clearing loop before the thread ends keeps its finally block from restarting playback.
     */
    public void stop() {
        playing = false;
        loop = false;
        setPlayState(PlayState.State_Stop);

        if (playingThread != null) {
            playingThread.stopPlay();
            playingThread = null;
        }
    }

    /**
     * The length is read right after the flag is cleared, so it counts the chunks the thread had
     * read by then.
     */
    public void pause() {
        setPlayState(PlayState.State_Pause);
        if (playingThread != null) {
            playingThread.stopPlay();
            playedLength = playingThread.getPlayedLenth();
            playingThread = null;
        }
    }

    public void resume() {
        setPlayState(PlayState.State_Playing);
        seekTo(playedLength);
    }

    public byte[] getPlayingBuffer() {
        return playingBuffer;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    class PlayingThread extends Thread {

        private String filePath;
        private volatile boolean playing;
        private long startPosition;
        long fileSize;
        long playedLenth;
        RandomAccessFile raf = null;
        AudioTrack audioTrack;

        /**
         * Opens the file first to turn the fraction into a byte offset: a 100000-byte file at 0.25
         * starts at 25000. If the file cannot be opened, the start is 0.
         */
        public PlayingThread(String filePath, float startPosition) {
            try {
                this.filePath = filePath;

                init(filePath, getRaf() == null ? 0 : (long) (getRaf().length() * startPosition));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * init runs first here and the file is opened afterwards; if opening fails, raf stays null
         * and run ends in its catch.
         */
        public PlayingThread(String filePath, long startPosition) {
            init(filePath, startPosition);
            //获取raf
            getRaf();
        }

        public void setVolume(float volume) {
            if (audioTrack != null) {
                audioTrack.setVolume(volume);
            }
        }

        private void init(String filePath, long startPosition) {
            this.filePath = filePath;
            this.startPosition = startPosition;
            initAudioTrack();
        }

        private RandomAccessFile getRaf() {
            if (raf == null) {
                try {
                    // Mode "r" does not create the file. A missing path gives an exception, and
                    // raf stays null.
                    raf = new RandomAccessFile(filePath, "r");
                    fileSize = raf.length();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return raf;
        }

        /**
         * Each thread owns its own track, built from the shared config and bufferSize.
         */
        private void initAudioTrack() {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.getSampleRateInHz(),
                    getChannelConfig(),
                    audioConfig.getAudioFormat(), bufferSize, AudioTrack.MODE_STREAM);
        }

        public void startPlay() {
            playing = true;  // 设置为运行状态
            this.start();  // 启动线程
        }

        public void stopPlay() {
            playing = false; // 设置为停止状态
        }

        public long getPlayedLenth() {
            return playedLenth;
        }

        /**
         * Called from run's finally block, so it is reached at end of file, after a cleared flag
         * and after any exception.
         */
        private void release() {
            Log.e(TAG, "---- release");
            if (audioTrack != null) {
                audioTrack.flush();
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            if (raf != null) {
                try {
                    raf.close();
                    raf = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            try {
                // Applies the stored volume, because setVolume may have been called while no
                // thread existed.
                audioTrack.setVolume(getVolume());
                audioTrack.play();

                // 起始位置按bufferSize对齐
                startPosition = startPosition - startPosition % bufferSize;
                playedLenth = startPosition;
                raf.seek(startPosition);
                Log.e(TAG, " ---- startplay startposition:" + playedLenth + " startprogress:" + playedLenth * 1f / fileSize);
                byte[] buffer = new byte[bufferSize];
                int len;
                while (playing) {
                    setPlayState(PlayState.State_Playing);
                    //循环读取buffer.length个字节
                    if ((len = raf.read(buffer)) != -1) {
                        playedLenth += len;
                        // A fresh copy is published so readers of getPlayingBuffer do not see the
                        // next read overwrite it. After a short final read, the bytes past len are
                        // still from the previous chunk.
                        playingBuffer = ArrayUtils.copy(buffer);
                        // Checked again because the flag may have been cleared during the read, so
                        // a replaced thread writes no more audio.
                        if (playing) {
                            audioTrack.write(buffer, 0, len);
                        }
                        if (playListener != null && playing) {
                            // Progress is bytes played over file size; for example, 7056 of 70560
                            // gives 0.1.
                            playListener.onPlayProgress(playedLenth * 1f / fileSize);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "playPCMRecord: e : " + e);
            } finally {
                release();
                playingBuffer = null;
                // A thread stopped early by seek, pause or stop has counted fewer bytes than the
                // file holds, so it ends without the completion callback.
                if (playedLenth >= fileSize) {
                    setPlayState(PlayState.State_Stop);
                    if (playListener != null) {
                        playListener.onPlayComplete();
                    }
                    // The restart creates the next thread from inside the finishing one; stop
                    // clears loop so this is skipped.
                    if (loop && fileSize > 0) {
                        play(filePath, 0, true);
                    }
                }
                Log.e(TAG, " ---- play finish totalLenth：" + playedLenth + " filesize:" + fileSize+" loop:"+loop);
            }
        }
    }

    public interface PlayListener {
        void onPlayProgress(float progress);

        void onPlayComplete();
    }
}
