/*
 * Stand-in for the JS bridge library com.github.lzyzsd.jsbridge (DefaultHandler). It is not the real
 * library.
 */
package com.github.lzyzsd.jsbridge;

/**
 * 默认处理器：网页调用了未注册的处理器时，回答一个空字符串
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("");
    }
}
