package com.unicom.xiaowo.login.network;

import android.net.Network;

/**
 * 切换网络结果回调
 */
public interface ResultCallback {
    /**
     * @param result  是否切换成功
     * @param network 切换到的网络，失败或低版本系统时为null
     */
    void onResult(boolean result, Network network);
}
