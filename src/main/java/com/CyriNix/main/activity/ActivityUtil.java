/*
 * A shared singleton finishes every activity registered in ActivityConList and then empties that
 * list.
 */
package com.CyriNix.main.activity;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 关闭 ActivityConList 记录的页面
 */
public class ActivityUtil {

    private static final ActivityUtil sInstance = new ActivityUtil();

    public static ActivityUtil getInstance() {
        return sInstance;
    }

    public void finishAllActivity() {
        // The loop runs over a copy, so an activity removing itself from the list cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<>(ActivityConList.sActivities)) {
            activity.finish();
        }
        ActivityConList.sActivities.clear();
    }
}
