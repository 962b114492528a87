/*
 * Starts a third-party payment. pay picks the order endpoint configured for the pay type and
 * requests an order from the server. It passes the returned order id to the callback, then hands
 * off to the Alipay H5 page, the WeChat SDK, or an external view intent for the other types.
 * Endpoints and channel credentials live in fields filled by the setters, so they must be set
 * before pay is called. The channel handlers report failures through failed. release cancels the
 * pending request and drops the activity and callback, after which a late response is ignored.
 */
package com.CyriNix.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.CyriNix.common.R;
import com.CyriNix.common.activity.WebViewActivity;
import com.CyriNix.common.http.HttpCallback;
import com.CyriNix.common.http.HttpClient;
import com.CyriNix.common.utils.ToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

/**
 * 第三方支付：按支付类型向服务器下单（各类型的下单接口由 setServiceNameXxx 设置），
 * 把订单号交给 PayCallback.setOrderId，再拉起该通道的支付
 */
public class PayPresenter {

    /**
     * Request tag shared by every order request, so release can cancel whichever one is pending
     * through HttpClient.cancel.
     */
    private static final String TAG = "getPayOrder";

    /**
     * Set to null by release; the response handler checks it and drops responses that arrive after
     * the page is gone.
     */
    private Activity mActivity;
    private PayCallback mPayCallback;
    private String mServiceNameAli;
    private String mServiceNameWx;
    private String mServiceNameNd;
    private String mServiceNameLakala;
    private String mServiceNameSand;
    private String mAliCallbackUrl;
    private String mAliPartner;
    private String mAliSellerId;
    private String mWxAppID;

    public PayPresenter(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param payType 支付类型 ali、wx、nd、lakala、sand
     * @param coinNum 金额
     * @param subject 商品名
     * @param service 下单参数，拼在下单接口之后
     */
    public void pay(final String payType, final String coinNum, final String subject, String service) {
        // An unknown pay type leaves serviceName null. The empty check below then shows the "not
        // available" toast and returns without calling failed.
        String serviceName = null;
        if ("ali".equals(payType)) {
            serviceName = mServiceNameAli;
        } else if ("wx".equals(payType)) {
            serviceName = mServiceNameWx;
        } else if ("nd".equals(payType)) {
            serviceName = mServiceNameNd;
        } else if ("lakala".equals(payType)) {
            serviceName = mServiceNameLakala;
        } else if ("sand".equals(payType)) {
            serviceName = mServiceNameSand;
        }
        if (TextUtils.isEmpty(serviceName)) {
            ToastUtil.show(R.string.pay_pay_not);
            return;
        }
        // The URL is the endpoint name followed directly by service, so service must carry its own
        // separators; nothing is encoded here.
        HttpClient.get(serviceName + service, TAG, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (mActivity == null) {
                    return;
                }
                // A non-zero code or an empty info array shows the server message and reports
                // failure. Only info[0] is read as the order.
                if (code != 0 || info.length == 0) {
                    ToastUtil.show(msg);
                    failed();
                    return;
                }
                JSONObject order = JSON.parseObject(info[0]);
                // The order id is handed over before the channel is launched, so the callback has
                // it even if launching then fails.
                if (mPayCallback != null) {
                    mPayCallback.setOrderId(order.getString("orderid"));
                }
                if ("ali".equals(payType)) {
                    aliPay(order.getString("orderid"), coinNum, subject);
                } else if ("wx".equals(payType)) {
                    wxPay(order);
                } else {
                    openUrl(order.getString("href"));
                }
            }
        });
    }

    /**
     * 支付宝：本版本没有支付宝 SDK（也就不在本地签名），打开支付宝 H5 收银台（mAliCallbackUrl）
     */
    private void aliPay(String orderId, String coinNum, String subject) {
        // All three Alipay settings must be present, although only the callback URL is used to
        // build the page address.
        if (TextUtils.isEmpty(mAliPartner) || TextUtils.isEmpty(mAliSellerId) || TextUtils.isEmpty(mAliCallbackUrl)) {
            ToastUtil.show(R.string.pay_pay_not);
            failed();
            return;
        }
        try {
            // Only subject is URL-encoded; orderId and coinNum go in as they are. For example,
            // orderid 123, coinNum 10 and subject VIP give
            // callbackUrl?orderid=123&total_fee=10&subject=VIP. A null subject or any other error
            // falls to the catch and reports failure.
            WebViewActivity.forward(mActivity, mAliCallbackUrl + "?orderid=" + orderId + "&total_fee=" + coinNum
                    + "&subject=" + URLEncoder.encode(subject, "UTF-8"));
        } catch (Exception e) {
            failed();
        }
    }

    /**
     * 微信支付：通过微信 OpenSDK 拉起微信
     */
    private void wxPay(JSONObject order) {
        if (TextUtils.isEmpty(mWxAppID)) {
            ToastUtil.show(R.string.pay_pay_not);
            failed();
            return;
        }
        // The API object is created and registered with the app id on every payment, before the
        // request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, mWxAppID);
        api.registerApp(mWxAppID);
        PayReq req = new PayReq();
        req.appId = mWxAppID;
        // Every signed field is copied from the server's order JSON by key; nothing is signed on
        // the client.
        req.partnerId = order.getString("partnerid");
        req.prepayId = order.getString("prepayid");
        req.packageValue = order.getString("package");
        req.nonceStr = order.getString("noncestr");
        req.timeStamp = order.getString("timestamp");
        req.sign = order.getString("sign");
        // A false return from sendReq is treated as WeChat not being installed.
        if (!api.sendReq(req)) {
            ToastUtil.show(R.string.pay_wx_not_install);
            failed();
        }
    }

    /**
     * 其它通道：打开订单里的 H5 收银台
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(R.string.pay_pay_not);
            failed();
            return;
        }
        try {
            // The catch covers startActivity throwing, for example ActivityNotFoundException when
            // no app can handle the VIEW intent for the URL.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            failed();
        }
    }

    /**
     * Does nothing when no callback is set or after release.
     */
    private void failed() {
        if (mPayCallback != null) {
            mPayCallback.onFailed();
        }
    }

    public void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    public void setServiceNameAli(String serviceNameAli) {
        mServiceNameAli = serviceNameAli;
    }

    public void setServiceNameWx(String serviceNameWx) {
        mServiceNameWx = serviceNameWx;
    }

    public void setServiceNameNd(String serviceNameNd) {
        mServiceNameNd = serviceNameNd;
    }

    public void setServiceNameLakala(String serviceNameLakala) {
        mServiceNameLakala = serviceNameLakala;
    }

    public void setServiceNameSand(String serviceNameSand) {
        mServiceNameSand = serviceNameSand;
    }

    public void setAliCallbackUrl(String aliCallbackUrl) {
        mAliCallbackUrl = aliCallbackUrl;
    }

    public void setAliPartner(String aliPartner) {
        mAliPartner = aliPartner;
    }

    public void setAliSellerId(String aliSellerId) {
        mAliSellerId = aliSellerId;
    }

    public void setAliPrivateKey(String aliPrivateKey) {
        // 不在本地签名，用不到私钥
    }

    public void setWxAppID(String wxAppID) {
        mWxAppID = wxAppID;
    }

    /**
     * Call when the owning page is destroyed. Clearing mActivity makes any response still in
     * flight return early.
     */
    public void release() {
        HttpClient.cancel(TAG);
        mPayCallback = null;
        mActivity = null;
    }
}
