/*
 * Reports success for the first network that becomes available on a NetworkRouter.requestNetwork
 * request, but only while that request's timeout timer is still pending.
 */
package com.unicom.xiaowo.login.network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * 网络请求回调
 */
final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    private NetworkRouter owner;
    private ResultCallback callback;


    NetworkAvailableCallback(NetworkRouter owner, ResultCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;

    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);

        /** 网络请求到了之后，停掉定时器 **/
        try {
            // A null timer means the timeout has already fired or a result was already sent, so
            // later events are ignored; clearing it here also stops RouteTimer from reporting
            // failure.
            if (null != owner.routeTimer) {
                owner.routeTimer.cancel();
                owner.routeTimer = null;

                if (null != callback) {
                    callback.onResult(true, network);
                }
            }
        } catch (Exception e) {
            if (null != callback) {
                callback.onResult(false, null);
            }
        }

    }
}
