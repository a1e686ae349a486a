/*
 * Stand-in for the JS bridge library com.github.lzyzsd.jsbridge (BridgeWebViewClient). It is not the
 * real library. It intercepts the page's loads of bridge URLs (yy://...; the format is described in
 * BridgeWebView) and hands them to its BridgeWebView; every other URL loads as usual.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 拦截网页桥接地址的WebViewClient
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.BRIDGE_SCHEME)) {
            webView.handleBridgeUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
