package com.CyriNix.im.http;

import com.CyriNix.common.http.CommonHttpUtil;

/**
 * 消息模块接口
 */
public class ImHttpUtil {

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }
}
