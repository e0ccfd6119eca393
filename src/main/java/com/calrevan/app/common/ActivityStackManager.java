package com.calrevan.app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's open activities in the order they were created. Every BaseActivity adds itself when
 * created and removes itself when destroyed; the last one added (or resumed) is the top.
 */
public final class ActivityStackManager {

    private static volatile ActivityStackManager sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityStackManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityStackManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void onActivityCreated(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    /** A resumed activity becomes the top one. */
    public synchronized void onActivityResumed(Activity activity) {
        if (mActivities.remove(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The activity in front, or null when none is open.
     */
    public synchronized Activity getTopActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The newest open activity whose class has this full name, or null.
     */
    public synchronized Activity findActivity(String className) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every open activity except those of the given classes.
     */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        List<Class<? extends Activity>> keepList = Arrays.asList(keep);
        List<Activity> activities;
        synchronized (this) {
            activities = new ArrayList<>(mActivities);
        }
        for (Activity activity : activities) {
            if (!keepList.contains(activity.getClass()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
