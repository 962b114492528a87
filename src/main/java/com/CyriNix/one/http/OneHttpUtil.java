/*
 * Cancels this module's requests by tag through CommonHttpUtil.
 */
package com.CyriNix.one.http;

import com.CyriNix.common.http.CommonHttpUtil;

/**
 * 1v1 模块接口
 */
public class OneHttpUtil {

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }
}
