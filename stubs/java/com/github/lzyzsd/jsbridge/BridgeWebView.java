/*
 * Stand-in for the JS bridge library com.github.lzyzsd.jsbridge (BridgeWebView). It is not the real
 * library: no registry serves it, so this small version does the bridge's work with its own protocol.
 *
 * Page -> app (the page loads a URL on the bridge scheme, e.g. through a hidden iframe; the
 * BridgeWebViewClient intercepts it in shouldOverrideUrlLoading). Query values are URL-encoded (UTF-8).
 *   a message for a handler: yy://call?handler=<handler name>&callbackId=<page's id>&data=<data>
 *       handler missing or not registered: the default handler takes it (none set: dropped);
 *       callbackId missing or empty: the handler's answer is not sent back.
 *   the page's answer to an app message: yy://answer?responseId=<the message's callbackId>&data=<data>
 *
 * App -> page (loadUrl of a javascript: URL; under Robolectric read it with
 * shadowOf(webView).getLastLoadedUrl()). <json> is one JSON object:
 *   javascript:WebViewJavascriptBridge._handleMessageFromNative(<json>);
 *   callHandler / send:     {"handlerName":"<name>","data":"<data>","callbackId":"native_<n>"}
 *                           (send has no handlerName; callbackId only when a callback was given; the
 *                           callback is kept until the page answers with that id, then dropped)
 *   answer to a page call:  {"responseId":"<page's callbackId>","responseData":"<data>"}
 * The page's side (a WebViewJavascriptBridge object with _handleMessageFromNative) is the page's own;
 * nothing is injected into it.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 能与网页互发消息的WebView
 */
public class BridgeWebView extends WebView {

    static final String BRIDGE_SCHEME = "yy://";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler;
    private long lastCallbackNumber;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * 注册网页可调用的处理器
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 网页调用未注册的处理器时由它处理
     */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * 调用网页注册的处理器，网页的回答交给callBack
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        sendToPage(handlerName, data, callBack);
    }

    /**
     * 向网页发送消息（不指定处理器），网页的回答交给callBack
     */
    public void send(String data, CallBackFunction callBack) {
        sendToPage(null, data, callBack);
    }

    private void sendToPage(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "native_" + (++lastCallbackNumber);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatchToPage(message);
    }

    private void dispatchToPage(JSONObject message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message + ");");
    }

    /**
     * 处理网页通过桥接地址发来的消息或回答
     */
    void handleBridgeUrl(String url) {
        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("data");
        if ("answer".equals(uri.getHost())) {
            CallBackFunction callBack = callbacks.remove(uri.getQueryParameter("responseId"));
            if (callBack != null) {
                callBack.onCallBack(data);
            }
            return;
        }
        String handlerName = uri.getQueryParameter("handler");
        final String callbackId = uri.getQueryParameter("callbackId");
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (callbackId == null || callbackId.isEmpty()) {
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("responseId", callbackId);
                    answer.put("responseData", responseData);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatchToPage(answer);
            }
        });
    }
}
