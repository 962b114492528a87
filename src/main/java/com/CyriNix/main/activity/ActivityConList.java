/*
 * Keeps one static, process-wide list of open activities and adds each activity at most once;
 * ActivityUtil finishes and clears them together.
 */
package com.CyriNix.main.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 青少年模式设置密码过程中打开的页面，密码确认后由 ActivityUtil 一起关闭
 */
public class ActivityConList {

    /**
     * Package-private so that ActivityUtil can iterate over it and clear it directly.
     */
    static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }
}
