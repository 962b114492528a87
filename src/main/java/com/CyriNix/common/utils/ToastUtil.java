/*
 * Shows short toasts on the application context, taking either text or a string resource id that
 * WordUtil resolves.
 */
package com.CyriNix.common.utils;

import android.widget.Toast;

import com.CyriNix.common.CommonAppContext;

public class ToastUtil {

    public static void show(int res) {
        show(WordUtil.getString(res));
    }

    public static void show(String s) {
        Toast.makeText(CommonAppContext.getInstance(), s, Toast.LENGTH_SHORT).show();
    }
}
