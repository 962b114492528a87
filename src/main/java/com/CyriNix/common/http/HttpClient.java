/*
 * Sends GET requests on OkGo's shared OkHttpClient and hands results to HttpCallback on the main
 * thread. get builds HOST + "/api/public/?service=" + serviceAndParams and enqueues it; both the
 * failure and response paths go through finish, which posts to a main-looper Handler. There an
 * error calls onError, a body goes through parse, which unwraps the ret/data envelope and turns
 * each info element into a string, and onFinish runs last whenever the callback is non-null. A bad
 * envelope is only logged and reaches neither onSuccess nor onError.
 */
package com.CyriNix.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.CyriNix.common.CommonAppConfig;
import com.CyriNix.common.utils.L;
import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求：GET HOST/api/public/?service=xxx&...，返回
 * {"ret":200,"data":{"code":0,"msg":"","info":[...]}}，info 的每一项以 JSON 字符串交给回调
 */
public class HttpClient {

    private static final String URL = "/api/public/?service=";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * @param serviceAndParams 形如 "User.getBaseInfo&uid=1&token=x"
     */
    public static void get(String serviceAndParams, String tag, final HttpCallback callback) {
        HttpUrl url = HttpUrl.parse(CommonAppConfig.HOST + URL + serviceAndParams);
        // HttpUrl.parse returns null for an address it cannot read, for example when HOST has no
        // http or https scheme. That case is reported through onError, not thrown.
        if (url == null) {
            finish(callback, null, true);
            return;
        }
        // The tag is what cancel() matches later.
        Request request = new Request.Builder().url(url).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                L.e("网络请求出错--->" + e.getMessage());
                // A cancelled call passes error=false with a null body, so the callback gets only
                // onFinish, not onError.
                finish(callback, null, !call.isCanceled());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    // A non-2xx status or a missing body leaves body null, which is reported as an
                    // error below.
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    L.e("网络请求出错--->" + e.getMessage());
                } finally {
                    // The response is closed on every path to release the connection.
                    response.close();
                }
                finish(callback, body, body == null);
            }
        });
    }

    private static void finish(final HttpCallback callback, final String body, final boolean error) {
        // Always posted, even from the main thread, so callbacks never run inside get itself.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback makes the posted task a no-op.
                if (callback == null) {
                    return;
                }
                try {
                    if (error) {
                        callback.onError();
                    } else if (body != null) {
                        parse(callback, body);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static void parse(HttpCallback callback, String body) {
        JSONObject obj;
        try {
            // Invalid JSON is logged and dropped, so the callback gets only onFinish.
            obj = JSON.parseObject(body);
        } catch (Exception e) {
            L.e("服务器返回值异常--->" + body);
            return;
        }
        JSONObject data = obj == null ? null : obj.getJSONObject("data");
        // ret must be exactly 200 and data must be an object. A missing ret reads as 0 and fails
        // the check.
        if (obj == null || obj.getIntValue("ret") != 200 || data == null) {
            L.e("服务器返回值异常--->ret: " + (obj == null ? null : obj.getString("ret")) + " msg: " + (obj == null ? null : obj.getString("msg")));
            return;
        }
        JSONArray array = data.getJSONArray("info");
        // A missing info array gives an empty array, never null, to onSuccess.
        String[] info = new String[array == null ? 0 : array.size()];
        for (int i = 0; i < info.length; i++) {
            // Object elements become their JSON text, for example {"id":1}; plain values become
            // their string form.
            info[i] = array.getString(i);
        }
        // A missing code reads as 0, which callers treat as success.
        callback.onSuccess(data.getIntValue("code"), data.getString("msg"), info);
    }

    public static void cancel(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }
}
