package com.CyriNix.common;

/**
 * 网页地址
 */
public class HtmlConfig {

    //支付宝 H5 开通会员
    public static final String ALI_PAY_VIP_URL = CommonAppConfig.HOST + "/appapi/vip/alipay";
    //会员服务协议
    public static final String VIP_PROTOCOL = CommonAppConfig.HOST + "/appapi/page/vip_protocol";
    //邀请规则
    public static final String INVITE_RULE = CommonAppConfig.HOST + "/appapi/page/invite_rule";
}
