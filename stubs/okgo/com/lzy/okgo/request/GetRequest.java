/*
 * Stand-in for OkGo's com.lzy.okgo.request.GetRequest (OkGo is not served): a tagged GET on
 * OkGo's OkHttpClient; the callback's convertResponse runs on the request thread, its results
 * on the main thread. A cancelled request reports nothing.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public class GetRequest<T> {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final FileCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            sHandler.post(() -> callback.onError(new Response<File>(null)));
            return;
        }
        callback.progressListener = progress -> {
            final Progress copy = new Progress();
            copy.currentSize = progress.currentSize;
            copy.totalSize = progress.totalSize;
            sHandler.post(() -> callback.downloadProgress(copy));
        };
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    sHandler.post(() -> callback.onError(new Response<File>(null)));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    final File file = callback.convertResponse(response);
                    // In this stub every status code reaches onSuccess, with the body saved as the
                    // file, whereas OkGo itself sends 404 and 5xx responses to onError.
                    sHandler.post(() -> callback.onSuccess(new Response<>(file)));
                } catch (Throwable e) {
                    if (!call.isCanceled()) {
                        sHandler.post(() -> callback.onError(new Response<File>(null)));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
