/*
 * Process-wide singleton that keeps the list of open activities, in the order they were added, and
 * the single focused activity. Callers add on creation, set focus when an activity comes to the
 * front, and remove on destruction. Every public method synchronizes on the instance, so the list
 * and the focus are never changed by two threads at once.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开中的界面(按打开顺序)和当前获得焦点的界面; 整个应用一个实例。
 */
public class ActivityTracker {

    private static ActivityTracker instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private Activity focusedActivity;

    private ActivityTracker() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance; the
     * context argument is not read.
     */
    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * 界面创建时入栈
     */
    public synchronized void addActivity(Activity activity) {
        // The contains check keeps each activity in the list once, however often it is added.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 界面销毁时出栈; 若它是获得焦点的界面, 一并清除
     */
    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        // Identity comparison; clearing the field means the tracker does not keep pointing at an
        // activity it has just dropped.
        if (focusedActivity == activity) {
            focusedActivity = null;
        }
    }

    /**
     * 界面回到前台时记为当前界面
     */
    public synchronized void setFocusedActivity(Activity activity) {
        // No check that the activity was added first; any activity, or null, is accepted.
        focusedActivity = activity;
    }
}
