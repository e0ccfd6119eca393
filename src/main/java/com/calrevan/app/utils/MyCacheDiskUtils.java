/*
 * Singleton over the utility library's disk cache, rooted in the app's external files directory
 * under disk_cache. It stores the account record, a history end time for each did, and any other
 * Serializable values. init must run before any other method, because every one of them uses the
 * cache it creates.
 */
package com.calrevan.app.utils;

import android.app.Application;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.calrevan.app.bean.AccountInfo;

import java.io.Serializable;

//磁盘缓存
public class MyCacheDiskUtils {
    private CacheDiskUtils cacheDiskUtils;

    //静态内部类实现单例模式
    private static class MyCacheDiskUtilsHold{
        static final MyCacheDiskUtils INSTANCE = new MyCacheDiskUtils();
    }

    public static MyCacheDiskUtils getInstance(){
        return MyCacheDiskUtilsHold.INSTANCE;
    }

    private MyCacheDiskUtils(){
    }

    //防止反序列化时重新生成对象
    private Object readResolve(){
        return getInstance();
    }

    private final String HistoryMsgEndTimeKeyPrefix = "HistoryMsgEndTime_";


    public void init(Application application) {
        cacheDiskUtils = CacheDiskUtils.getInstance(application.getExternalFilesDir("disk_cache"));
    }

    public void cacheAccountInfo(AccountInfo accountInfo) {
        cacheDiskUtils.put("AccountInfo",accountInfo);
    }

    public AccountInfo getAccountInfo() {
        // Casts whatever is stored under the same key that cacheAccountInfo writes.
        return (AccountInfo) cacheDiskUtils.getSerializable("AccountInfo");
    }

    public void removeAccountInfo() {
        cacheDiskUtils.remove("AccountInfo");
    }

    public long getHistoryMsgEndTime(String did) {
        // Times are stored as decimal strings. A missing key yields the default "0", so an unseen
        // did returns 0, while a stored "12345" parses back to 12345L.
        return Long.parseLong(cacheDiskUtils.getString(HistoryMsgEndTimeKeyPrefix+did,"0"));
    }

    public void cacheHistoryMsgEndTime(String did,long timestamp){
        cacheDiskUtils.put(HistoryMsgEndTimeKeyPrefix+did,timestamp+"");
    }


    public void put(String key, Serializable obj){
        cacheDiskUtils.put(key, obj);
    }

    public Object get(String key){
        return cacheDiskUtils.getSerializable(key);
    }

    public void remove(String key){
        cacheDiskUtils.remove(key);
    }

}
