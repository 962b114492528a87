package com.CyriNix.main.http;

import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.http.HttpClient;

/**
 * 主模块接口
 */
public class MainHttpUtil {

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }

    //---- vip ----

    //---- invite ----

    //---- task ----
}
