/*
 * Static audio helpers: buffer sizing shared by recorder and player, in-place gain on 16-bit
 * frames, and duration or sample-rate values computed from raw PCM size or read from a file's
 * first track with MediaExtractor.
 */
package com.zenlavex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class AudioUtils {
  private static String TAG = "AudioUtils";

  /**
   * Takes the larger of the record and playback minimums so one size suits both AudioRecord and
   * AudioTrack.
   */
  public static int getMinBufferSize( AudioConfig audioConfig){
    int record =
        getRecordMinBufferSize(audioConfig.getSampleRateInHz(), audioConfig.getInChannelConfig(),
            audioConfig.getAudioFormat());
    int play =
        getPlayMinBufferSize(audioConfig.getSampleRateInHz(), audioConfig.getOutChannelConfig(),
            audioConfig.getAudioFormat());
    return Math.max(record,play);
  }

  public static int getRecordMinBufferSize( int sampleRateInHz, int channelConfig,
      int audioFormat){
   return AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
            audioFormat);
  }

  public static int getPlayMinBufferSize( int sampleRateInHz, int channelConfig, int audioFormat){

   return (AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat));
  }

  /**
   * Walks the frame two bytes at a time, passing byte i+1 and byte i to ByteUtil, so the length is
   * expected to be even. Results are clamped to the short range: at volume 2.0 a sample of 20000
   * becomes 40000 and is cut to 32767. A volume of exactly 1 returns the input untouched;
   * otherwise the input array itself is changed and returned.
   */
  public static byte[] changeFrameDataWithVolume(byte[] audioFrame, float volumeValue) {
    if (volumeValue == 1f){
      return audioFrame;
    }
    for (int i = 0; i < audioFrame.length; i+=2) {
			//将音频数据转为short类型，由原来两个数值变为一个数值
      byte lowerbit = audioFrame[i+1];
      byte higherbit = (audioFrame[i]);

			int oldValue = ByteUtil.byte2Short(lowerbit,higherbit);
			int newValue = (int) (oldValue * volumeValue);
			newValue = Math.min(newValue, Short.MAX_VALUE);
			newValue = Math.max(newValue, Short.MIN_VALUE);
			byte[] valueBytes = ByteUtil.short2Byte((short) newValue);
			audioFrame[i+1] = valueBytes[0];
      audioFrame[i] = valueBytes[1];
    }
    return audioFrame;
  }

  /**
   * Treats the whole file as headerless PCM: 44100 Hz mono 16-bit is 88200 bytes per second, so an
   * 882000-byte file lasts 10 seconds.
   */
  public static float getPcmDuration(File file,AudioConfig audioConfig){
    int bitNum = audioConfig.getPCMBitCount();
    long byteRate =   audioConfig.getSampleRateInHz() *   audioConfig.getChannelCount()*bitNum/8;
    float duration = file.length()*1.0f/byteRate;
    return duration;
  }

  public static long getDuration( String musicFilePath) {
    if (!FileUtils.isFileExists(musicFilePath)) {
      return 0;
    }

    MediaExtractor mex = null;
    long duration = 0;
    try {
      mex = new MediaExtractor();
      mex.setDataSource(musicFilePath);
      MediaFormat mf = mex.getTrackFormat(0);
      // KEY_DURATION is in microseconds, so this yields milliseconds; a missing file or
      // IOException gives 0.
      duration = mf.getLong(MediaFormat.KEY_DURATION) / 1000;
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (mex != null) {
        mex.release();
      }
    }
    return duration;
  }

  public static int getSampleRate( String musicFilePath) {
    if (!FileUtils.isFileExists(musicFilePath)) {
      return 0;
    }

    MediaExtractor mex = null;
    // Gives 0 for a missing file, SAMPLE_RATE_UNSPECIFIED after an IOException, and 44100 when the
    // track lacks a sample-rate key.
    int sampleRate = AudioFormat.SAMPLE_RATE_UNSPECIFIED;
    try {
      mex = new MediaExtractor();
      mex.setDataSource(musicFilePath);
      MediaFormat mf = mex.getTrackFormat(0);

      if (mf.containsKey("sample-rate")) {
        sampleRate = mf.getInteger("sample-rate");
      } else {
        sampleRate = 44100;
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    } finally {
      if (mex != null) {
        mex.release();
      }
    }
    return sampleRate;
  }

}
