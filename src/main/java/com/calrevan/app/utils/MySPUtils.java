/*
 * Singleton over one private SharedPreferences file named sp that keeps app flags and tokens as
 * typed key/value pairs. init must run first, because it fixes the preferences and the single
 * Editor that every save method reuses. Each save puts one key and calls commit, a synchronous
 * disk write whose success result is discarded. Each getter returns a fixed default when its key
 * is absent: an empty string, false or 0.
 */
package com.calrevan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*封装操作sharedPreference类*/
public class MySPUtils {
    private final String PREFERENCE_NAME = "sp";
    private Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    //静态内部类实现单例模式
    private static class MySharedPreferencesHold{
        static final MySPUtils INSTANCE = new MySPUtils();
    }

    public static MySPUtils getInstance(){
        return MySharedPreferencesHold.INSTANCE;
    }

    private MySPUtils(){
    }

    //防止反序列化时重新生成对象
    private Object readResolve(){
        return getInstance();
    }




    //初始化本对象
    public void init(Context context){
        // Keeping the application context avoids holding on to a short-lived context such as an
        // activity.
        mContext = context.getApplicationContext();
        preferences = mContext.getSharedPreferences(PREFERENCE_NAME,mContext.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public void saveSplashURL(String splashURL){
        editor.putString("SplashURL", splashURL);
        editor.commit();
    }
    public String getSplashURL(){
        String splashURL = preferences.getString("SplashURL","");
        return splashURL;
    }

    //获取是否展示完新手引导
    public boolean getGuideHasShown(){
        return preferences.getBoolean("GuideHasShown",false);
    }
    public void saveGuideHasShown(boolean flag){
        editor.putBoolean("GuideHasShown", flag);
        editor.commit();
    }


    //百度
    public String getBaiduAccessToken(){
        return preferences.getString("BaiduAccessToken","");
    }
    public void saveBaiduAccessToken(String at){
        editor.putString("BaiduAccessToken", at);
        editor.commit();
    }

    public long getBaiduAccessTokenExpiresDate(){
        // Milliseconds since the epoch, written by STTManager as the current time plus the token
        // lifetime; the 0 default is always in the past, so a missing value counts as expired.
        return preferences.getLong("BaiduAccessTokenExpiresDate",0);
    }
    public void saveBaiduAccessTokenExpiresDate(long date){
        editor.putLong("BaiduAccessTokenExpiresDate",date);
        editor.commit();
    }


    //是否点击同意了隐私条款
    public boolean getPrivacyAgreed(){
        return preferences.getBoolean("PrivacyAgreed",false);
    }
    public void savePrivacyAgreed(boolean flag){
        editor.putBoolean("PrivacyAgreed",flag);
        editor.commit();
    }

    //UPush
    public String getUPushToken(){
        return preferences.getString("UPushToken","");
    }
    public void saveUPushToken(String token){
        editor.putString("UPushToken",token);
        editor.commit();
    }


}
