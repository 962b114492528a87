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

    /**
     * 对方是否被封禁：code 不为 0 时 msg 是提示
     */
    public static void getUserBanStatus(String touid, HttpCallback callback) {
        HttpClient.get("User.getBanStatus" + userParams() + "&touid=" + touid, "getUserBanStatus", callback);
    }

    /**
     * 用户主页信息
     */
    public static void getUserHome(String touid, HttpCallback callback) {
        HttpClient.get("User.getUserHome" + userParams() + "&touid=" + touid, "getUserHome", callback);
    }

    /**
     * 评论我的
     */
    public static void getCommentList(int p, HttpCallback callback) {
        HttpClient.get("Message.getCommentList" + userParams() + "&p=" + p, "getCommentList", callback);
    }

    /**
     * 关注我的
     */
    public static void getFollowList(int p, HttpCallback callback) {
        HttpClient.get("Message.getFollowList" + userParams() + "&p=" + p, "getFollowList", callback);
    }

    /**
     * 赞我的
     */
    public static void getPraiseList(int p, HttpCallback callback) {
        HttpClient.get("Message.getPraiseList" + userParams() + "&p=" + p, "getPraiseList", callback);
    }

    //---- pay ----
}
