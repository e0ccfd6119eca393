/*
 * Singleton that stores AccountInfo and KouDaiInfo objects as serialized entries in a
 * CacheDiskUtils cache under the app's external "disk_cache" directory. init must run before any
 * other method, otherwise cacheDiskUtils is null. Each type uses a fixed key, so saving again
 * replaces the previous object.
 */
package com.zenlavex.rocket.utils;

import android.app.Application;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.zenlavex.rocket.bean.AccountInfo;
import com.zenlavex.rocket.bean.koudai.KouDaiInfo;

import java.io.File;

public class MyCacheDiskUtils {
    private CacheDiskUtils cacheDiskUtils;

    public static MyCacheDiskUtils getInstance() {
        return MyCacheDiskUtilsHold.INSTANCE;
    }

    private MyCacheDiskUtils() {
    }

    private Object readResolve() {
        return getInstance();
    }

    private static class MyCacheDiskUtilsHold {
        final static MyCacheDiskUtils INSTANCE = new MyCacheDiskUtils();
    }

    public void init(Application application) {
        File cache = application.getExternalFilesDir("disk_cache");
        // CacheDiskUtils.getInstance takes this directory as the cache location.
        cacheDiskUtils = CacheDiskUtils.getInstance(cache);
    }

    public void cacheAccountInfo(AccountInfo accountInfo) {
        cacheDiskUtils.put("AccountInfo", accountInfo);
    }

    public AccountInfo getAccountInfo() {
        // The cast holds only while this key is written solely by cacheAccountInfo; with nothing
        // cached the result is null.
        return (AccountInfo) cacheDiskUtils.getSerializable("AccountInfo");
    }

    public void removeAccountInfo() {
        cacheDiskUtils.remove("AccountInfo");
    }


    public void cacheKouDaiInfo(KouDaiInfo kouDaiInfo) {
        cacheDiskUtils.put("KouDaiInfo", kouDaiInfo);
    }


    public KouDaiInfo getKouDaiInfo() {
        // Same rule as getAccountInfo: only cacheKouDaiInfo writes this key.
        return (KouDaiInfo) cacheDiskUtils.getSerializable("KouDaiInfo");
    }

    public void removeKouDaiInfo() {
        cacheDiskUtils.remove("KouDaiInfo");
    }


}
