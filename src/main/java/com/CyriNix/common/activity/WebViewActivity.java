/*
 * Shows one page in a WebView. forward() puts the address into the "url" extra; main() enables
 * JavaScript, loads that address, and copies the page title into the title bar each time a load
 * finishes.
 */
package com.CyriNix.common.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CyriNix.common.R;

/**
 * 网页
 */
public class WebViewActivity extends AbsActivity {

    public static void forward(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void main() {
        // Keeps the btn_back wiring from the base class.
        super.main();
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Because a WebViewClient is set, links open inside this WebView, and the title
                // follows the page that just finished loading.
                setTitle(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
