package com.CyriNix.common.http;

import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.utils.StringUtil;

/**
 * 公共接口
 */
public class CommonHttpUtil {

    /**
     * 取消网络请求
     */
    public static void cancel(String tag) {
        HttpClient.cancel(tag);
    }

    /**
     * 登录用户的 uid 与 token 参数
     */
    public static String userParams() {
        return StringUtil.contact("&uid=", CommonAppConfig.getInstance().getUid(),
                "&token=", CommonAppConfig.getInstance().getToken());
    }

    //---- config ----

    //---- msg ----

    //---- pay ----
}
