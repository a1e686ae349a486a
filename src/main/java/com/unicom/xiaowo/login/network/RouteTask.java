/*
 * Runs the route request on whichever thread executes it and passes the boolean result to the
 * callback. In this class the callback always gets a null Network, and a null callback simply
 * drops the result.
 */
package com.unicom.xiaowo.login.network;

import android.content.Context;
import android.net.Uri;

/**
 * 低版本系统的切网任务：在子线程把到url主机的路由切到移动网络，并回调结果
 */
final class RouteTask implements Runnable {
    private NetworkRouter owner;
    private Context context;
    private String url;
    private ResultCallback callback;

    RouteTask(NetworkRouter owner, Context context, String url, ResultCallback callback) {
        this.owner = owner;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only the URL's host reaches requestRoute; its return value is what the callback
        // receives.
        boolean result = owner.requestRoute(context, Uri.parse(url).getHost());
        if (null != callback) {
            callback.onResult(result, null);
        }
    }
}
