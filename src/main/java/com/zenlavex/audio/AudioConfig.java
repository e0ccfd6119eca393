/*
 * Holds the sample rate, channel count and Android PCM encoding used for recording and playback,
 * defaulting to 44100 Hz mono 16-bit, and maps them to bit depths and channel masks.
 */
package com.zenlavex.audio;

import android.media.AudioFormat;

import java.io.Serializable;

public class AudioConfig implements Serializable {
  private int sampleRateInHz = 44100;
  private int channelCount = 1;//声道数量 mono:1 , dual:2
  private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

  public AudioConfig() {
  }

  public AudioConfig(int sampleRateInHz, int channelCount, int audioFormat) {
    this.sampleRateInHz = sampleRateInHz;
    this.channelCount = channelCount;
    this.audioFormat = audioFormat;
  }

  /**
   * Returns bits per sample: 16, 8, or 32 for float; any other encoding falls back to 8, which the
   * duration and header math then use.
   */
  public int getPCMBitCount(){
    if (audioFormat == AudioFormat.ENCODING_PCM_16BIT){
      return 16;
    }else   if (audioFormat == AudioFormat.ENCODING_PCM_8BIT){
      return 8;
    }else   if (audioFormat == AudioFormat.ENCODING_PCM_FLOAT){
      return 32;
    }else {
      return 8;
    }
  }

  public int getSampleRateInHz() {
    return sampleRateInHz;
  }

  public int getAudioFormat() {
    return audioFormat;
  }

  public int getChannelCount() {
    return channelCount;
  }

  /**
   * Any count other than 1 yields the stereo input mask.
   */
  public int getInChannelConfig() {
    if (getChannelCount() == 1) {
      return AudioFormat.CHANNEL_IN_MONO;
    } else if (getChannelCount() == 2) {
      return AudioFormat.CHANNEL_IN_STEREO;
    } else {
      return AudioFormat.CHANNEL_IN_STEREO;
    }
  }

  public int getOutChannelConfig() {
    if (getChannelCount() == 1) {
      return AudioFormat.CHANNEL_OUT_MONO;
    } else if (getChannelCount() == 2) {
      return AudioFormat.CHANNEL_IN_STEREO;
    } else {
      return AudioFormat.CHANNEL_IN_STEREO;
    }
  }
}
