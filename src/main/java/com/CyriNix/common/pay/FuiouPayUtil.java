/*
 * Decides how to start a Fuiou WeChat payment from an order JSON and reports through
 * PayActionCallback, with exactly one callback on each path. A non-empty qr_url takes priority and
 * is returned with the order id for display. Otherwise both the WeChat app id and the mini program
 * id are required, and the release build of the mini program is opened at a path carrying the
 * order id.
 */
package com.CyriNix.common.pay;

import android.content.Context;
import android.text.TextUtils;

import com.CyriNix.common.utils.WordUtil;
import com.CyriNix.common.R;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 富友微信支付：订单带二维码地址（qr_url）时扫码支付，否则拉起富友的微信小程序
 */
public class FuiouPayUtil {

    public interface PayActionCallback {
        void onShowQrCode(String url, String orderNo);

        void onMiniProgramLaunched(String path);

        void onPayLaunchFailed(String errorMsg);
    }

    public static void handleWxOrder(Context context, JSONObject orderInfo, String wxAppId, String miniGh,
                                     String miniPath, PayActionCallback callback) {
        String orderNo = orderInfo.getString("orderid");
        String qrUrl = orderInfo.getString("qr_url");
        if (!TextUtils.isEmpty(qrUrl)) {
            callback.onShowQrCode(qrUrl, orderNo);
            return;
        }
        if (TextUtils.isEmpty(wxAppId) || TextUtils.isEmpty(miniGh)) {
            callback.onPayLaunchFailed(WordUtil.getString(R.string.pay_pay_not));
            return;
        }
        // An empty miniPath falls back to the default page. For example, orderid "123" gives
        // "pages/index/index?orderid=123".
        String path = (TextUtils.isEmpty(miniPath) ? "pages/index/index" : miniPath) + "?orderid=" + orderNo;
        // A new IWXAPI is created on each call for the given app id and is not registered here.
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniGh;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // sendReq returning false is reported with the not-installed message.
        if (api.sendReq(req)) {
            callback.onMiniProgramLaunched(path);
        } else {
            callback.onPayLaunchFailed(WordUtil.getString(R.string.pay_wx_not_install));
        }
    }
}
