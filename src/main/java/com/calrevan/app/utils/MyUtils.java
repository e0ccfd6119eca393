package com.calrevan.app.utils;

import android.os.SystemClock;

import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Small helpers shared by the screens: tap debouncing, the per-account check string (clz/nonce),
 * Wi-Fi band test, Chinese-character test and the debug log file.
 */
public class MyUtils {

    /**
     * Taps closer together than this (ms) count as one.
     */
    private static final int FAST_CLICK_INTERVAL = 500;

    /**
     * Time of the last accepted tap. Starts one interval back so the very first tap is accepted.
     */
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * True when this tap came less than FAST_CLICK_INTERVAL after the last accepted one; callers
     * then drop it. Only accepted taps move the reference time.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The account's check string ("uid血缘校验码"): the uid as 8 digits with '0' in front,
     * followed by the CRC32 of those digits as 8 hex digits, 16 characters in all for any uid
     * below 10^8. For example uid 1234 gives "00001234" + crc32("00001234").
     * The same uid always gives the same string. It is sent as clz to user-dev/binding-dev and put
     * in front of the Wi-Fi password given to the device, and sent as nonce to the KouDai API.
     */
    public static String getCLZ(int uid) {
        String digits = String.format(Locale.US, "%08d", uid);
        CRC32 crc32 = new CRC32();
        crc32.update(digits.getBytes());
        return digits + String.format(Locale.US, "%08x", crc32.getValue());
    }

    /**
     * True when the Wi-Fi frequency (MHz, as WifiInfo.getFrequency gives it) is in the 5 GHz band.
     */
    public static boolean is5GHz(int freq) {
        return freq > 4900 && freq < 5900;
    }

    /**
     * True when the text holds at least one Chinese (CJK unified) character.
     */
    public static boolean isContainChinese(String str) {
        if (str == null) {
            return false;
        }
        return CHINESE.matcher(str).find();
    }

    /**
     * Appends the text to the launch's log file; written only when MConfig.SaveHttpResponseLogo
     * is set (same file as the HTTP log).
     */
    public static void writelog(String log) {
        MyHttpUtil.writelog(log);
    }
}
