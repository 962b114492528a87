/*
 * Builds service strings for HttpClient.get: the service name, then uid and token from userParams,
 * then the request's own parameters. Each request carries a fixed tag that cancel() can match.
 * Most methods pass the HttpCallback straight through. getConfig parses the first info item
 * itself, stores it in CommonAppConfig, and hands it on. The payment order methods take a complete
 * service-and-params string from the caller. Parameter values are appended as given.
 */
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
        // Pass the tag string the request used, for example "getUserHome", to drop that call.
        HttpClient.cancel(tag);
    }

    /**
     * 登录用户的 uid 与 token 参数
     */
    public static String userParams() {
        // Each piece starts with & because the result goes straight after the service name in the
        // requests below.
        return StringUtil.contact("&uid=", CommonAppConfig.getInstance().getUid(),
                "&token=", CommonAppConfig.getInstance().getToken());
    }

    //---- config ----
    /**
     * App 配置（版本、音视频通话开关），存入 CommonAppConfig
     */
    public static void getConfig(final CommonCallback<JSONObject> callback) {
        // Sends no user parameters, so it works before login.
        HttpClient.get("Home.getConfig", "getConfig", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The config is stored and delivered only when code is 0 and info is non-empty.
                // Otherwise, and on network errors, nothing is stored, the callback is never
                // called, and the switches keep their earlier state or default.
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
        // touid is the other user's id, sent next to the logged-in user's uid.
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
        // p is the page number that CommonRefreshView passes, starting at 1. The same holds for
        // the two lists below.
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

    /**
     * 微信（牛盾）下单，serviceAndParams 为下单接口加参数
     */
    public static void getWxOrder(String serviceAndParams, HttpCallback callback) {
        // The string must already hold the service name and its parameters, such as userParams().
        // Only the tag differs among the four order calls, so each can be cancelled on its own.
        HttpClient.get(serviceAndParams, "getWxOrder", callback);
    }

    /**
     * 富友支付宝下单，返回 raw_resp.order_info 为 H5 地址
     */
    public static void getFuiouOrder(String serviceAndParams, HttpCallback callback) {
        HttpClient.get(serviceAndParams, "getFuiouOrder", callback);
    }

    /**
     * 支付宝 H5 下单，返回 href 为收银台地址
     */
    public static void getAliOrderH5(String serviceAndParams, HttpCallback callback) {
        HttpClient.get(serviceAndParams, "getAliOrderH5", callback);
    }

    /**
     * 富友微信下单，返回 qr_url（扫码）或走小程序
     */
    public static void getFuiouWxOrder(String serviceAndParams, HttpCallback callback) {
        HttpClient.get(serviceAndParams, "getFuiouWxOrder", callback);
    }

    /**
     * 查询会员订单是否已支付（code 0 为已支付）
     */
    public static void checkVipOrder(String orderId, HttpCallback callback) {
        // A code of 0 means paid; any other code means not yet, so the caller can poll again.
        HttpClient.get("Vip.CheckOrder" + userParams() + "&orderid=" + orderId, "checkVipOrder", callback);
    }

    /**
     * 查询充值订单是否已支付（code 0 为已支付）
     */
    public static void checkChargeOrder(String orderId, HttpCallback callback) {
        HttpClient.get("Charge.CheckOrder" + userParams() + "&orderid=" + orderId, "checkChargeOrder", callback);
    }

    /**
     * PayPal 开通会员下单
     */
    public static void getVipPaypalOrder(String vipId, String money, HttpCallback callback) {
        // vipId and money go into the query exactly as passed.
        HttpClient.get("Vip.GetPaypalOrder" + userParams() + "&vipid=" + vipId + "&money=" + money, "getVipPaypalOrder", callback);
    }

    /**
     * Braintree（PayPal）的客户端 token
     */
    public static void getPayToken(HttpCallback callback) {
        // No order data is sent; the token comes back in info.
        HttpClient.get("Pay.GetBraintreeToken" + userParams(), "getPayToken", callback);
    }

    /**
     * 把 PayPal 的 payment nonce 交给服务器完成会员订单的支付
     */
    public static void updateVipPaymentStatus(String orderId, String money, String nonce, HttpCallback callback) {
        // orderid, money and nonce are appended as passed, after the user parameters.
        HttpClient.get("Vip.UpdatePaymentStatus" + userParams() + "&orderid=" + orderId + "&money=" + money
                + "&nonce=" + nonce, "updateVipPaymentStatus", callback);
    }
}
