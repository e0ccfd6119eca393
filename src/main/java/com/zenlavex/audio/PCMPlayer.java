/*
 * Plays a raw PCM file through a streaming AudioTrack on a background thread, reading buffer-sized
 * chunks and starting over on a new thread whenever the file ends, until stop. setAudioConfig must
 * run before play, as it creates the track. Volatile flags set by stop, pause and resume steer the
 * loop, and the current chunk is published for getPlayingBuffer.
 */
package com.zenlavex.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class PCMPlayer {
  String filePath;
  AudioTrack audioTrack;
  private String TAG = "PCMPlayer";
  private volatile boolean playing;
  private volatile float volume = 1.0f;
  volatile boolean loop = true;
  volatile boolean paused = false;
  byte[] playingBuffer;
  long totalLenth;
  int bufferSize;
  AudioConfig audioConfig;

  /**
   * Applies at once to an existing track and is reapplied at the start of each play.
   */
  public void setVolume(float v) {
    this.volume = v;
    if (audioTrack != null){
      audioTrack.setVolume(v);
    }
  }

  public float getVolume() {
    return volume;
  }

  public void setAudioConfig(AudioConfig audioConfig) {
    this.audioConfig = audioConfig;
    initAudioTrack();
  }

  /**
   * Buffer size matches the recorder's, the larger of the record and play minimums.
   */
  private void initAudioTrack(){
    if (audioTrack != null){
      audioTrack.release();
      audioTrack = null;
    }
    bufferSize =  AudioUtils.getMinBufferSize( audioConfig);
    LogUtils.e(" play bufferSize:"+bufferSize);

    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.getSampleRateInHz(),
            getChannelConfig(),
            audioConfig.getAudioFormat(), bufferSize,
            AudioTrack.MODE_STREAM);
  }

  private int getChannelConfig(){
    if (audioConfig.getChannelCount() == 1) {
      return AudioFormat.CHANNEL_OUT_MONO;
    } else if (audioConfig.getChannelCount() == 2) {
      return AudioFormat.CHANNEL_IN_STEREO;
    } else {
      return AudioFormat.CHANNEL_IN_STEREO;
    }
  }

  /**
   * Each call starts a new thread without checking for one already running, and resets loop so the
   * file repeats.
   */
  public void play(final String  mfilePath) {
    loop = true;
    filePath = mfilePath;
    playing = true;

    new Thread(new Runnable() {
      @Override public void run() {
        FileInputStream fis = null;
        try {
          audioTrack.setVolume(volume);
          audioTrack.play();
          Log.e(TAG, " ---- startplay");
          fis = new FileInputStream(filePath);
          totalLenth = 0;
          byte[] buffer = new byte[bufferSize];
          while (true) {
            // playing is checked before every read so stop takes effect between chunks; while
            // paused the loop polls without reading.
            if (!playing) break;
            if (!paused){
              int len = fis.read(buffer);
              if (len != -1) {
                totalLenth += len;
                playingBuffer = ArrayUtils.copy(buffer);
                audioTrack.write(buffer, 0, len);
              } else {
                break;
              }
            }

          }
        } catch (Exception e) {
          Log.e(TAG, "playPCMRecord: e : " + e);
          // Clearing loop keeps a failing file from restarting endlessly.
          loop = false;
        } finally {
          playing = false;
          playingBuffer = null;
          Log.e(TAG, " ---- play finish totalLenth："+totalLenth);
          if (audioTrack != null) audioTrack.stop();
          if (fis != null) try {
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          // loop stays true unless stop was called or an exception occurred, so reaching the end
          // restarts playback on a new thread.
          if (loop){
            play(filePath);
          }
        }
      }
    }).start();
  }

  /**
   * Clearing loop as well as playing keeps the finally block from starting another pass.
   */
  public void stop() {
    playing = false;
    loop = false;
  }

  public void pause() {
    paused = true;
  }

  public void resume() {
    if (paused) {
      paused = false;
    }
  }

  /**
   * Null before the first chunk and once a playback run ends.
   */
  public byte[] getPlayingBuffer() {
    return playingBuffer;
  }
}
