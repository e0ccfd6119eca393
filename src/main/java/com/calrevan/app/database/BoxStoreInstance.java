/*
 * Holds the single ObjectBox BoxStore that every database class reaches through
 * getInstance().getBoxStore().
 */
package com.calrevan.app.database;

import android.content.Context;

import com.calrevan.app.bean.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * 描述: ObjectBox的BoxStore单例
 */

public class BoxStoreInstance {

    private boolean initialized = false;
    private BoxStore boxStore;

    private BoxStoreInstance() {
    }

    /**
     * The holder class loads on the first getInstance call, creating the instance lazily and once.
     */
    private static class BoxStoreHold {
        static final BoxStoreInstance INSTANCE = new BoxStoreInstance();
    }

    public static BoxStoreInstance getInstance() {
        return BoxStoreHold.INSTANCE;
    }

    private Object readResolve() {
        return getInstance();
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        // Using the application context keeps the store from holding an activity.
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
        initialized = true;
    }

    /**
     * Returns null until init has run.
     */
    public BoxStore getBoxStore() {
        return boxStore;
    }
}
