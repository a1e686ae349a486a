/*
 * Stand-in for the JS bridge library com.github.lzyzsd.jsbridge (CallBackFunction). It is not the real
 * library.
 */
package com.github.lzyzsd.jsbridge;

/**
 * 消息的回答
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
