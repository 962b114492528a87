/*
 * An Application subclass that stores itself in a static field, so code without a Context can
 * reach one, and lazily creates a main-looper Handler for delayed posts. getInstance returns null
 * until onCreate has run.
 */
package com.CyriNix.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * 应用 Application
 */
public class CommonAppContext extends Application {

    private static CommonAppContext sInstance;
    private static Handler sMainThreadHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static CommonAppContext getInstance() {
        return sInstance;
    }

    /**
     * 在主线程延时执行
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        // The runnable runs on the main thread after delayMillis milliseconds, even when posted
        // from a background thread.
        sMainThreadHandler.postDelayed(runnable, delayMillis);
    }
}
