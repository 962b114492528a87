/*
 * Error-level logging helper; the one-argument form uses the fixed tag log--->.
 */
package com.CyriNix.common.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

    private static final String TAG = "log--->";

    public static void e(String s) {
        e(TAG, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }
}
