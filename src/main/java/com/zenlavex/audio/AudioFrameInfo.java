/*
 * Pairs a PCM frame with the gain the recorder applies before mixing it.
 */
package com.zenlavex.audio;

public class AudioFrameInfo {
  private byte[] data;
  private float volume = 1.0f;

  public AudioFrameInfo(byte[] data, float volume) {
    this.data = data;
    this.volume = volume;
  }

  public byte[] getData() {
    return data;
  }

  public float getVolume() {
    return volume;
  }
}
