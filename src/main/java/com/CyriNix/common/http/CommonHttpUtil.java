package com.CyriNix.common.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.interfaces.CommonCallback;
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
    /**
     * App 配置（版本、音视频通话开关），存入 CommonAppConfig
     */
    public static void getConfig(final CommonCallback<JSONObject> callback) {
        HttpClient.get("Home.getConfig", "getConfig", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject config = JSON.parseObject(info[0]);
                    CommonAppConfig.getInstance().setConfig(config);
                    if (callback != null) {
                        callback.callback(config);
                    }
                }
            }
        });
    }

    //---- msg ----

    //---- pay ----
}
