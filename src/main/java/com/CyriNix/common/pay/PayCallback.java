/*
 * Contract a payment flow uses to report the server order id and the final outcome.
 */
package com.CyriNix.common.pay;

/**
 * 支付回调
 */
public interface PayCallback {

    void onSuccess();

    /**
     * 服务器下单成功后的订单号
     */
    void setOrderId(String orderId);

    void onFailed();
}
