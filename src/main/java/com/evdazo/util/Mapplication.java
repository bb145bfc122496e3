/*
 * Keeps a single lazily created instance that records open activities, so the whole set can be
 * finished at once to quit the program. Activities join the list with addActivity and leave it
 * with removeActivity. Both exit and closeAllActivity walk the list and call finish on each
 * non-null entry.
 */
package com.evdazo.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理Activity，退出程序
 */
public class Mapplication extends Application {
    /**
     * Holds every Activity passed to addActivity, until removeActivity, so exit can finish them all.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private static Mapplication instance;

    private Mapplication() {
    }

    public static Mapplication getInstance() {
        if (null == instance) {
            instance = new Mapplication();
        }
        return instance;
    }

    // 添加Activity方法
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 移除Activity方法
    public void removeActivity(Activity activity) {
        // Removes only the first matching entry, so an activity added twice stays listed once.
        activityList.remove(activity);
    }

    // 遍历所有Activity并finish
    public void exit() {
        exit(true);
    }

    public void exit(boolean isForce) {
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
    }

    public void closeAllActivity() {
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
    }
}
