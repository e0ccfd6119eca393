/*
 * Static-only holder returning an AudioConfig with its default values.
 */
package com.zenlavex.audio;

public class AudioConfigFactory {

  private AudioConfigFactory() {
  }

  public static AudioConfig createDefaultConfig() {
    return new AudioConfig();
  }
}
