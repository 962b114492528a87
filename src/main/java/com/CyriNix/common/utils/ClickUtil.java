/*
 * Throttles clicks app-wide: canClick returns true at most once per 500 ms, and all callers share
 * one timestamp.
 */
package com.CyriNix.common.utils;

/**
 * 防止重复点击
 */
public class ClickUtil {

    private static long sLastClickTime;

    public static boolean canClick() {
        long curTime = System.currentTimeMillis();
        if (curTime - sLastClickTime < 500) {
            return false;
        }
        sLastClickTime = curTime;
        return true;
    }
}
