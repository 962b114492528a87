/*
 * Lazy singleton that reads screen width and status bar height from the application's resources.
 */
package com.CyriNix.common.utils;

import android.content.res.Resources;

import com.CyriNix.common.CommonAppContext;

/**
 * 屏幕尺寸
 */
public class ScreenDimenUtil {

    private static ScreenDimenUtil sInstance;
    private Resources mResources;

    private ScreenDimenUtil() {
        mResources = CommonAppContext.getInstance().getResources();
    }

    public static ScreenDimenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenDimenUtil();
        }
        return sInstance;
    }

    public int getScreenWdith() {
        return mResources.getDisplayMetrics().widthPixels;
    }

    public int getStatusBarHeight() {
        // Looks up the framework dimension status_bar_height by name and returns 0 when the
        // platform has none.
        int id = mResources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mResources.getDimensionPixelSize(id) : 0;
    }
}
