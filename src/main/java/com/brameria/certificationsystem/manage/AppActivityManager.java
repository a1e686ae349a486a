/*
 * Process-wide registry of activities behind a lazily created singleton, with every method
 * synchronized. Callers add and remove activities, and exitApp finishes each one still recorded
 * and then empties the list.
 */
package com.brameria.certificationsystem.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类，记录打开的Activity，退出应用时全部关闭
 */
public class AppActivityManager {

    private static AppActivityManager instance;
    /**
     * Holds strong references, so an activity stays reachable until removeActivity or exitApp
     * drops it; adding the same activity twice records it twice, and remove drops only the first
     * matching entry.
     */
    private final List<Activity> activityList = new ArrayList<>();

    private AppActivityManager() {
    }

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity
     */
    public synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 移除Activity
     */
    public synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 退出应用：关闭所有记录的Activity
     */
    public synchronized void exitApp() {
        // A copy is walked, because a finishing activity may remove itself from the list.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
