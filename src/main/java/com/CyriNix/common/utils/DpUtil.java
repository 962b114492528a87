/*
 * Converts dp values to pixels using the app-wide display density.
 */
package com.CyriNix.common.utils;

import com.CyriNix.common.CommonAppContext;

public class DpUtil {

    public static int dp2px(int dpVal) {
        float scale = CommonAppContext.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (scale * dpVal + 0.5f);
    }
}
