/*
 * Shares a Bitmap to WeChat through one IWXAPI created on first use, registered with the app id
 * from resources, and kept until release(). executeImg builds an image message with a small JPEG
 * thumbnail, picks the scene from platform, and reports synchronously through the callback. Any
 * platform value other than "wchat", including "wx", goes to a chat session.
 */
package com.CyriNix.common.mob;

import android.graphics.Bitmap;

import com.CyriNix.common.CommonAppContext;
import com.CyriNix.common.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享图片到微信（微信 OpenSDK）：platform "wx" 发给好友，"wchat" 发到朋友圈。
 * 请求交给微信即回调 onSuccess，没有微信或请求发不出回调 onError
 */
public class MobShareUtil {

    private IWXAPI mApi;

    public void executeImg(String platform, Bitmap bitmap, MobCallback callback) {
        // Created once and reused. After release() the next call creates and registers a new
        // instance.
        if (mApi == null) {
            String appId = CommonAppContext.getInstance().getString(R.string.wx_app_id);
            mApi = WXAPIFactory.createWXAPI(CommonAppContext.getInstance(), appId, true);
            mApi.registerApp(appId);
        }
        boolean sent = false;
        // Without WeChat installed, sent stays false and the caller gets onError.
        if (mApi.isWXAppInstalled()) {
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
            // 缩略图不超过 32KB
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, Math.max(1, 120 * bitmap.getHeight() / bitmap.getWidth()), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The thumbnail is 120 px wide, with height scaled by integer division; a 1080x1920
            // image gives 120x213. It is stored as JPEG at quality 80.
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp makes each request's transaction id different.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            req.scene = "wchat".equals(platform) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            sent = mApi.sendReq(req);
        }
        // onSuccess only means WeChat accepted the request. onCancel is never called from here.
        if (sent) {
            callback.onSuccess(null);
        } else {
            callback.onError();
        }
        callback.onFinish();
    }

    public void release() {
        if (mApi != null) {
            // Unregisters and detaches, then clears the field so a later share starts fresh.
            mApi.unregisterApp();
            mApi.detach();
            mApi = null;
        }
    }
}
