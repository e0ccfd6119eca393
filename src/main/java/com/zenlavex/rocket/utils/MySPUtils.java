/*
 * Singleton over a private SharedPreferences file named "sp". It holds a splash URL, a guide-shown
 * flag, and an access token with its expiry time, which STTManager reads and writes in epoch
 * milliseconds. init must run first; it creates one Editor that every save method reuses, and each
 * save commits right away.
 */
package com.zenlavex.rocket.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySPUtils {
    private final String PREFERENCE_NAME = "sp";
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Context mContext;

    private MySPUtils() {

    }

    public static MySPUtils getInstance() {
        return MySharedPreferencesHold.INSTANCE;
    }

    private static class MySharedPreferencesHold {
        final static MySPUtils INSTANCE = new MySPUtils();
    }

    private Object readResolve() {
        return getInstance();
    }

    public void init(Context context) {
        // The application context is kept, so this singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        preferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // One shared Editor; commit writes synchronously, so a saved value is on disk when the
        // save method returns.
        editor = preferences.edit();
    }

    public void saveSplashURL(String url) {
        editor.putString("SplashURL", url);
        editor.commit();
    }

    public String getSplashURL() {
        return preferences.getString("SplashURL", "");
    }

    public boolean getGuideHasShown() {
        return preferences.getBoolean("GuideHasShown", false);
    }

    public void saveGuideHasShown(boolean hasShown) {
        editor.putBoolean("GuideHasShown", hasShown);
        editor.commit();
    }

    public String getBaiduAccessToken() {
        return preferences.getString("BaiduAccessToken", "");
    }

    public void saveBaiduAccessToken(String token) {
        editor.putString("BaiduAccessToken", token);
        editor.commit();
    }


    public long getBaiduAccessTokenExpiresDate() {
        // The default of 0 is always earlier than the current time, so STTManager treats a missing
        // expiry as expired.
        return preferences.getLong("BaiduAccessTokenExpiresDate", 0);
    }

    public void saveBaiduAccessTokenExpiresDate(long expiresDate) {
        editor.putLong("BaiduAccessTokenExpiresDate", expiresDate);
        editor.commit();
    }

}
