/*
 * Shared values: a build-derived debug flag, a mutable isBigEnding flag, export sample rate, byte
 * and channel numbers, a progress maximum and file suffixes.
 */
package com.zenlavex.audio;

public class Constant {
  //是否为debug模式
  public final static boolean Debug = BuildConfig.DEBUG;

  public static boolean isBigEnding = false;

  public final static String NAME = "AudioEdit";

  public final static int ExportSampleRate = 44100;

  public final static int ExportByteNumber = 2;

  public final static int ExportChannelNumber = 1;

  public final static int OneSecond = 1000;
 //最大进度条
  public final static int NormalMaxProgress = 100;

  public static String SUFFIX_WAV = ".wav";

  public static String SUFFIX_PCM = ".pcm";

}
