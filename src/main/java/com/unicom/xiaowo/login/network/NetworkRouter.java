/*
 * Gets a cellular data path for reaching a host, with one approach per Android version. From
 * Lollipop on, requestNetwork asks ConnectivityManager for a cellular internet network and starts
 * a three-second RouteTimer. Whichever of NetworkAvailableCallback or the timer clears the shared
 * routeTimer field first sends the one result. Older versions run a RouteTask on a single-thread
 * executor, and requestRoute blocks while it sets up the HIPRI route; release undoes all of these.
 */
package com.unicom.xiaowo.login.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkRouter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built router.
     */
    private static volatile NetworkRouter instance;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private ConnectivityManager connectivityManager = null;

    /**
     * Package-visible so that NetworkAvailableCallback and RouteTimer can read and clear it;
     * non-null means the current request is still waiting for a result.
     */
    volatile RouteTimer routeTimer = null; // 请求链接和路由的定时器
    private ExecutorService executor = null;

    public static NetworkRouter getInstance() {
        if (instance == null) {
            synchronized (NetworkRouter.class) {
                if (instance == null) {
                    instance = new NetworkRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 阻塞式的切网
     *
     * @param context 上下文
     * @param ip      切网后要路由到的主机
     */
    final boolean requestRoute(Context context, String ip) {
        // Blocks the calling thread for up to about three seconds while it waits for the HIPRI
        // mobile network.
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivityManager) {
                return false;
            }
            NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
            NetworkInfo.State mState = mNetworkInfo.getState();
            // A HIPRI network that is already connected or connecting counts as success, without
            // asking for it again.
            if (mState.compareTo(NetworkInfo.State.CONNECTED) == 0 || mState.compareTo(NetworkInfo.State.CONNECTING) == 0) {
                return true;
            }
            int ret = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
            if (-1 == ret) { // 失败
                return false;
            } else if (0 == ret) { //已经之前已经申请了
                return true;
            }
            boolean isSuccess = false;
            String dns = HostResolver.resolveAddress(ip);
            if (TextUtils.isEmpty(dns)) {
                dns = ip;
            }
            // When resolution gives nothing, the given string itself is converted, and -1 from
            // addressToInt skips the route request so the result stays false.
            int data = HostResolver.addressToInt(dns);
            if (-1 != data) {
                try {
                    // Polls up to three times, one second apart; an interrupt ends the wait early,
                    // but the route request is still tried.
                    for (int m = 0; m < 3; ++m) {
                        mState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
                        if (mState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            break;
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                }
                isSuccess = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, data);
            }
            return isSuccess;
        } catch (Exception e) {
        }
        // Any exception in the steps above is swallowed and turned into false.
        return false;
    }

    public final void requestNetwork(Context context, String url, ResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder build = new NetworkRequest.Builder();
                build.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                build.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = build.build();
                // Only one callback stays registered, because the previous request's callback is
                // removed before the new one is made.
                if (null != networkCallback) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                networkCallback = new NetworkAvailableCallback(this, callback);
                if (null != routeTimer) {
                    routeTimer.cancel();
                    routeTimer = null;
                }
                // The timer starts before the network is requested, so the three-second timeout
                // covers the whole wait.
                routeTimer = new RouteTimer(this, callback);
                routeTimer.start();
                connectivityManager.requestNetwork(request, networkCallback);
            } catch (Exception e) {
                if (null != callback) {
                    callback.onResult(false, null);
                }
            }
        } else {
            if (null != executor) {
                // shutdownNow interrupts any earlier task still running before the new one is
                // submitted.
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();
            executor.submit(new RouteTask(this, context, url, callback));
        }
    }

    /**
     * 资源释放
     */
    public final void release() {
        // Cleanup exceptions are ignored; after release, a later requestNetwork sets these fields
        // again.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null != connectivityManager) {
                    if (null != networkCallback) {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                        networkCallback = null;
                    }
                    connectivityManager = null;
                }
            } else {
                if (null != connectivityManager) {
                    connectivityManager = null;
                }
            }
            if (null != routeTimer) {
                routeTimer.cancel();
                routeTimer = null;
            }
            if (null != executor) {
                executor.shutdownNow();
                executor = null;
            }
        } catch (Exception e) {
        }

    }
}
