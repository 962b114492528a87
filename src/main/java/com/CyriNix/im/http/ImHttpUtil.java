/*
 * Server calls for the IM module, built on HttpClient, with each request tagged. getBaseInfo also
 * caches the raw user JSON under the userInfo preference key before parsing it.
 */
package com.CyriNix.im.http;

import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.http.HttpClient;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.SpUtil;
import com.alibaba.fastjson.JSON;

/**
 * 消息模块接口
 */
public class ImHttpUtil {

    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }

    /**
     * 用户信息与在线状态，uids 以逗号分隔
     */
    public static void getImUserInfo(String uids, HttpCallback callback) {
        // uids is appended unencoded, so "1,2,3" becomes &uids=1,2,3; the request tag is
        // getImUserInfo.
        HttpClient.get("Im.getUserInfo" + CommonHttpUtil.userParams() + "&uids=" + uids, "getImUserInfo", callback);
    }

    /**
     * 刷新自己的信息，存为 userInfo；失败时回调 null
     */
    public static void getBaseInfo(final CommonCallback<UserBean> commonCallback) {
        HttpClient.get("User.getBaseInfo" + CommonHttpUtil.userParams(), "getBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    // The stored text is the raw first info entry, the same text that is then
                    // parsed into UserBean.
                    SpUtil.getInstance().setStringValue("userInfo", info[0]);
                    commonCallback.callback(JSON.parseObject(info[0], UserBean.class));
                } else {
                    commonCallback.callback(null);
                }
            }

            @Override
            public void onError() {
                // Network errors and non-zero codes both yield null, so callers only need to check
                // for null.
                commonCallback.callback(null);
            }
        });
    }
}
