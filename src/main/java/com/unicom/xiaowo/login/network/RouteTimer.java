/*
 * A three-second timeout for NetworkRouter.requestNetwork that reports failure if no network has
 * come up by then.
 */
package com.unicom.xiaowo.login.network;

import android.os.CountDownTimer;

final class RouteTimer extends CountDownTimer {
    private NetworkRouter owner;
    private ResultCallback callback;

    /**
     * @param owner    所属的路由器
     * @param callback 超时后通知的回调
     */
    public RouteTimer(NetworkRouter owner, ResultCallback callback) {
        super(3000, 1000);  // 3秒，每秒回调一次
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onTick(long l) {
    }

    @Override
    public final void onFinish() {
        // A timer that is still set means NetworkAvailableCallback has sent no result yet, so
        // failure is reported; clearing it afterwards keeps a late onAvailable from also reporting
        // success.
        if (null != callback && null != owner.routeTimer) {
            callback.onResult(false, null);
        }
        owner.routeTimer = null;
    }
}
