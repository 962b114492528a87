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
        HttpClient.get("Vip.BuyVip" + CommonHttpUtil.userParams() + "&vipid=" + vipId, "buyVipWithCoin", callback);
    }

    //---- invite ----

    //---- task ----
}
