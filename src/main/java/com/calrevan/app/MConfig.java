package com.calrevan.app;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide settings and the folders the app keeps its audio files in.
 * The addresses are plain non-final fields so a start-up or a test can point them elsewhere
 * before the app makes its first call.
 */
public class MConfig {

    /** Base of every app server path; paths are appended directly, so it ends with "/". */
    public static String SERVER_URL = "http://localhost:8080/";
    /** Websocket address of the chat/command channel. */
    public static String SocketURL = "ws://localhost:8080/ws";
    /** Base of the catalogue (KouDai) open API, e.g. KOUDAI_URL + "cat/list". */
    public static String KOUDAI_URL = "http://localhost:8080/api/v3/";
    /** Baidu OAuth token address used by STTManager. */
    public static String BAIDU_TOKEN_URL = "http://localhost:8080/oauth/2.0/token";
    /** Baidu speech recognition address used by STTManager. */
    public static String BAIDU_STT_URL = "http://localhost:8080/pro_api";
    /** The device's own access point address ("host:port") during SoftAP provisioning. */
    public static String SOFTAP_URL = "192.168.4.1:80";

    /** Interval of the websocket heartbeat in ms. */
    public static long SocketHeartInterval = 30 * 1000L;

    // Result codes of the app server ("code" in every reply)
    public static final int SuccessCode = 0;
    public static final int FailedCode = 1;
    public static final int TokenUnAuthedCode = 401;

    /** When true every request and reply is appended to a log file. */
    public static boolean SaveHttpResponseLogo = false;

    public static String WeiXin_APP_ID = "";
    public static String Baidu_appKey = "";
    public static String Baidu_secretKey = "";

    /** A scanned BLE device is one of ours when its advertised name contains either name. */
    public static String DEVICE_BLE_NAME = "Calrevan";
    public static String DEVICE_BLE_NAME2 = "calrevan";

    /** SSID Android reports when the phone is on no Wi-Fi. */
    public static String WIFI_SSID_NONE = "<unknown ssid>";
    /** Provisioning accepts only 2.4 GHz networks when true. */
    public static boolean Check24GWifi = true;

    // Test switches
    public static boolean Test_APP = false;
    public static String Test_CLZ = "";
    public static String TEST_mp3Url_2 = "http://localhost:8080/test.mp3";

    /** Longest chat voice message in ms (the toast says 60 seconds). */
    public static int MAX_CHAT_RECORD_DURATION = 60 * 1000;

    /** Size of the chat list, overwritten at run time; used as the crop ratio of the chat background. */
    public static int ChatBgWidth = 1080;
    public static int ChatBgHeight = 1920;

    // ---------------- folders ----------------
    // The two record folders are kept across runs (drafts), so they live in the files dir; the
    // others are emptied at every start and live in the cache dir.

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static long lastStamp;

    /** A new path in dir named by the current time, never the same twice in one run. */
    private static synchronized String newFilePath(String dir, String ext) {
        long now = System.currentTimeMillis();
        if (now <= lastStamp) {
            now = lastStamp + 1;
        }
        lastStamp = now;
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now));
        return dir + File.separator + name + ext;
    }

    public static String getRecordWavDir(Context context) {
        return dir(context.getFilesDir(), "record_wav");
    }

    public static String getRecordWavFilePathByNowTime(Context context) {
        return newFilePath(getRecordWavDir(context), ".wav");
    }

    public static String getDecodedWavDir(Context context) {
        return dir(context.getCacheDir(), "decoded_wav");
    }

    public static String getDecodeWavFilePathByNowTime(Context context) {
        return newFilePath(getDecodedWavDir(context), ".wav");
    }

    public static String getMixedWavDir(Context context) {
        return dir(context.getCacheDir(), "mixed_wav");
    }

    public static String getMixedWavFilePathByNowTime(Context context) {
        return newFilePath(getMixedWavDir(context), ".wav");
    }

    public static String getMp3WavDir(Context context) {
        return dir(context.getCacheDir(), "final_mp3");
    }

    public static String getFinalMp3FilePathByNowTime(Context context) {
        return newFilePath(getMp3WavDir(context), ".mp3");
    }

    public static String getStoryRecordWavDir(Context context) {
        return dir(context.getFilesDir(), "story_record_wav");
    }

    public static String getStoryRecordWavFilePathByNowTime(Context context) {
        return newFilePath(getStoryRecordWavDir(context), ".wav");
    }

    public static String getStoryDecodedWavDir(Context context) {
        return dir(context.getCacheDir(), "story_decoded_wav");
    }

    public static String getStoryDecodeWavFilePathByNowTime(Context context) {
        return newFilePath(getStoryDecodedWavDir(context), ".wav");
    }

    public static String getStoryMixedWavDir(Context context) {
        return dir(context.getCacheDir(), "story_mixed_wav");
    }

    public static String getStoryMixedWavFilePathByNowTime(Context context) {
        return newFilePath(getStoryMixedWavDir(context), ".wav");
    }

    public static String getStoryMp3WavDir(Context context) {
        return dir(context.getCacheDir(), "story_final_mp3");
    }

    public static String getStoryFinalMp3FilePathByNowTime(Context context) {
        return newFilePath(getStoryMp3WavDir(context), ".mp3");
    }

    public static String getChatAudioFileDir(Context context) {
        return dir(context.getCacheDir(), "chat_audio");
    }

    public static String getChatRecordMp3FilePathByNowTime(Context context) {
        return newFilePath(getChatAudioFileDir(context), ".mp3");
    }

    public static String getChatDecodePcmFilePathByNowTime(Context context) {
        return newFilePath(getChatAudioFileDir(context), ".pcm");
    }
}
