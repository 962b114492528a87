/*
 * Lazy singleton over the app's private preferences file named SharedPreferences, with get and set
 * for strings and booleans. Writes use apply, so they are saved in the background. Reads return ""
 * or false for missing keys.
 */
package com.CyriNix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.CyriNix.common.CommonAppContext;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static SpUtil sInstance;

    private SpUtil() {
    }

    /**
     * Looked up on every call instead of being cached; the platform hands back the same instance
     * for the same name.
     */
    private SharedPreferences sp() {
        return CommonAppContext.getInstance().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The instance is created once, inside a class lock, and only after a first unlocked null
     * check.
     */
    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    public void setStringValue(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public String getStringValue(String key) {
        return sp().getString(key, "");
    }

    public void setBooleanValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return sp().getBoolean(key, false);
    }
}
