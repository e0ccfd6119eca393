/*
 * Shared fixed values: the export format (44100 Hz, 2 bytes per sample, one channel), the progress
 * maximum, the app name, a debug switch and file suffixes.
 */
package com.calrevan.audio;

public class Constant {
    public static final boolean Debug = false;
    public static final String NAME = "AudioEdit";
    public static final int ExportSampleRate = 44100;
    public final static int ExportByteNumber = 2;
    public static final int ExportChannelNumber = 1;
    public static final int NormalMaxProgress = 100;//通用进度
    public static final int OneSecond = 1000;
    public static String SUFFIX_PCM = ".pcm";
    public static String SUFFIX_WAV = ".wav";

    public static boolean isBigEnding = false;//PCM文件在计算机中是小端
}
