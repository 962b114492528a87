package com.CyriNix.common.http;

/**
 * 请求回调：服务器返回 ret=200 时回调 onSuccess(code, msg, info)，网络出错回调 onError，
 * 最后总是回调 onFinish。均在主线程。
 */
public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onError() {
    }

    public void onFinish() {
    }
}
