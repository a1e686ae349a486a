/*
 * Stand-in for the JS bridge library com.github.lzyzsd.jsbridge (BridgeHandler). It is not the real
 * library.
 */
package com.github.lzyzsd.jsbridge;

/**
 * 处理网页发来的消息，通过function回答网页
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
