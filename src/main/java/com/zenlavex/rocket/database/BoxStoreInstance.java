/*
 * Keeps a single ObjectBox store for the app. getInstance returns a lazily built singleton, and
 * init must be called with a Context before getBoxStore returns anything but null.
 */
package com.zenlavex.rocket.database;

import android.content.Context;

import com.zenlavex.rocket.bean.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * 唯一对外的数据库操作入口
 */

public class BoxStoreInstance {
    public static BoxStoreInstance getInstance() {
        return BoxStoreHold.INSTANCE;
    }

    /**
     * This holder is loaded only on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    private static class BoxStoreHold {
        static final BoxStoreInstance INSTANCE = new BoxStoreInstance();
    }//静态私有类

    private boolean initialized = false;//是否初始化变量
    private BoxStore boxStore;//获取绑定到数据库表的Box, 用以去执行去加载，查询实体等操作

    /**
     * 私有构造函数
     */
    private BoxStoreInstance() {
    }

    //解决单例模式下反序列化导致重新生成实例对象问题.
    //当反序列化时如果定义了readResolve()则直接返回此方法指定的对象。
    //而不需要单独再创建一个新对象！
    private Object readResolve() {
        return getInstance();
    }

    /**
     * 初始化数据库Box, 获取绑定到数据库表的Box, 用以去执行去加载，查询实体等操作
     */
    public void init(Context context) {
        // Repeat calls return early, so the store is built only once.
        if (initialized) return;
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
        initialized = true;
    }

    public BoxStore getBoxStore() {
        return boxStore;
    }
}
