/*
 * Keeps one lazily built HttpProxyCacheServer from the videocache library, so media URLs can be
 * played through a local caching proxy. init must store the application context before the first
 * getProxy call, since newProxy builds from it. getProxyUrl and isCached both go through that one
 * proxy.
 */
package com.calrevan.audio.mediaplayer;

import android.content.Context;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class MediaPlayerCacheUtils {
    private Context context;
    private HttpProxyCacheServer proxy;
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        }
    };

    /**
     * The holder class is initialised only on first access, and the JVM does this once, which
     * gives a single instance without locking.
     */
    public static MediaPlayerCacheUtils getInstance() {
        return MediaPlayerCacheUtils.MySharedPreferencesHold.INSTANCE;
    }

    private MediaPlayerCacheUtils() {
    }

    // 割绝序列化漏洞
    private Object readResolve() {
        return getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();

    }

    public HttpProxyCacheServer getProxy() {

        return proxy == null ? (proxy = newProxy()) : proxy;

    }

    private HttpProxyCacheServer newProxy() {

        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    //传入播放路径返回一个新的ProxyUrl
    public String getProxyUrl(String url) {
        // Removing the listener before adding it keeps one registration per URL across repeated
        // calls.
        getProxy().unregisterCacheListener(cacheListener, url);
        getProxy().registerCacheListener(cacheListener, url);

        return getProxy().getProxyUrl(url);
    }

    //检查是否存在缓存
    public boolean isCached(String url) {
        return getProxy().isCached(url);
    }

    private static class MySharedPreferencesHold {
        final static MediaPlayerCacheUtils INSTANCE = new MediaPlayerCacheUtils();
    }
}
