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

    /**
     * 邀请信息：邀请码、注册链接、充值总额、收益、邀请人数
     */
    public static void invite(HttpCallback callback) {
        HttpClient.get("Agent.getInvite" + CommonHttpUtil.userParams(), "invite", callback);
    }

    /**
     * 我邀请的用户（分页）
     */
    public static void getInviteList(int p, HttpCallback callback) {
        HttpClient.get("Agent.getInviteList" + CommonHttpUtil.userParams() + "&p=" + p, "getInviteList", callback);
    }

    /**
     * 是否还能填写邀请码：isfill 0 未绑定，1 已绑定
     */
    public static void checkAgent(HttpCallback callback) {
        HttpClient.get("Agent.checkAgent" + CommonHttpUtil.userParams(), "checkAgent", callback);
    }

    /**
     * 填写邀请码，绑定邀请人
     */
    public static void setAgent(String code, HttpCallback callback) {
        HttpClient.get("Agent.setAgent" + CommonHttpUtil.userParams() + "&code=" + android.net.Uri.encode(code), "setAgent", callback);
    }

    //---- task ----
}
