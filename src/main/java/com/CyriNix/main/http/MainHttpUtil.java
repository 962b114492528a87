/*
 * Static wrappers for the main module's server calls: each builds a GET request from an action
 * name, the shared user parameters and any extra query values, and tags it with its own method
 * name. Replies go straight to the caller's HttpCallback, except in getBaseInfo, which saves and
 * parses the user record before handing it on.
 */
package com.CyriNix.main.http;

import com.CyriNix.common.http.CommonHttpUtil;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.http.HttpClient;
import com.CyriNix.common.bean.UserBean;
import com.CyriNix.common.interfaces.CommonCallback;
import com.CyriNix.common.utils.SpUtil;
import com.alibaba.fastjson.JSON;

/**
 * 主模块接口
 */
public class MainHttpUtil {

    /**
     * Drops pending requests by tag; the tags are the second arguments below, e.g. "getMyVip".
     */
    public static void cancel(String tag) {
        CommonHttpUtil.cancel(tag);
    }

    //---- vip ----

    /**
     * 我的会员：会员状态、套餐、支付方式与支付配置
     */
    public static void getMyVip(HttpCallback callback) {
        HttpClient.get("Vip.getMyVip" + CommonHttpUtil.userParams(), "getMyVip", callback);
    }

    /**
     * 会员套餐列表
     */
    public static void listVip(HttpCallback callback) {
        HttpClient.get("Vip.listVip" + CommonHttpUtil.userParams(), "listVip", callback);
    }

    /**
     * 用金币开通会员
     */
    public static void buyVipWithCoin(String vipId, HttpCallback callback) {
        // The action is Vip.BuyVip but the tag is buyVipWithCoin, so cancelling needs the tag.
        HttpClient.get("Vip.BuyVip" + CommonHttpUtil.userParams() + "&vipid=" + vipId, "buyVipWithCoin", callback);
    }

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
        // The code is typed by the user, so Uri.encode escapes characters such as & or spaces that
        // would otherwise break the query string.
        HttpClient.get("Agent.setAgent" + CommonHttpUtil.userParams() + "&code=" + android.net.Uri.encode(code), "setAgent", callback);
    }

    //---- task ----

    /**
     * 任务列表：info[0].list 为任务分类，每一类是任务数组
     */
    public static void getTaskFansList(HttpCallback callback) {
        HttpClient.get("Task.getTaskList" + CommonHttpUtil.userParams(), "getTaskFansList", callback);
    }

    /**
     * 签到信息
     */
    public static void requestBonus(HttpCallback callback) {
        HttpClient.get("User.Bonus" + CommonHttpUtil.userParams(), "requestBonus", callback);
    }

    /**
     * 领取今天的签到奖励
     */
    public static void getBonus(HttpCallback callback) {
        HttpClient.get("User.getBonus" + CommonHttpUtil.userParams(), "getBonus", callback);
    }

    /**
     * 领取邀请好友任务的奖励
     */
    public static void getBindReward(HttpCallback callback) {
        HttpClient.get("Task.getBindReward" + CommonHttpUtil.userParams(), "getBindReward", callback);
    }

    /**
     * 刷新个人信息并存下，回调 [0] 为 UserBean
     */
    public static void getBaseInfo(final CommonCallback<Object[]> callback) {
        HttpClient.get("User.getBaseInfo" + CommonHttpUtil.userParams(), "getBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only a success code with at least one info entry reaches the callback; otherwise
                // it is never called. info[0] is saved under userInfo before parsing, so the
                // stored copy and the returned UserBean come from the same JSON text.
                if (code == 0 && info.length > 0) {
                    SpUtil.getInstance().setStringValue("userInfo", info[0]);
                    callback.callback(new Object[]{JSON.parseObject(info[0], UserBean.class)});
                }
            }
        });
    }
}
