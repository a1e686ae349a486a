/*
 * Checks NetworkRouter's request for the cellular network against Robolectric's
 * ConnectivityManager, using a virtual clock. request() registers through the shared singleton,
 * and each outcome is appended to results as the pair ok, network. release() runs after every test
 * so that no callback carries over into the next one.
 */
package com.unicom.xiaowo.login.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 23: NetworkRouter asks for the cellular network and waits 3 s for it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRouterTest {

    /**
     * The same singleton serves every test, which is why release() runs after each one.
     */
    private final NetworkRouter router = NetworkRouter.getInstance();
    private final List<Object> results = new ArrayList<>();

    @After
    public void release() {
        router.release();
    }

    private ShadowConnectivityManager request() {
        Context context = RuntimeEnvironment.getApplication();
        // The URL is passed as given, and the callback adds both values so a single outcome shows
        // up as two list entries.
        router.requestNetwork(context, "http://h", (ok, network) -> results.addAll(Arrays.asList(ok, network)));
        return shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static void advance(int millis) {
        // Runs the main-looper tasks due within the given virtual time, firing the router's
        // timeout once its moment is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsTheCellularNetworkWhenItComesAndReleaseUnregisters() {
        ShadowConnectivityManager connectivity = request();
        Network network = ShadowNetwork.newInstance(7);
        // The registered callback is handed a network, as the system would do when the cellular
        // network comes up.
        connectivity.getNetworkCallbacks().iterator().next().onAvailable(network);
        // Running past 3 s adds no false result after the network was already reported.
        advance(3000);
        assertEquals(Arrays.asList(true, network), results);
        router.release();
        // After release, no network callback remains registered.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void reportsFalseAfterThreeSecondsAndIgnoresALateNetwork() {
        ShadowConnectivityManager connectivity = request();
        // At 2999 ms nothing is reported yet; one more millisecond reaches the 3 s timeout.
        advance(2999);
        assertTrue(results.isEmpty());
        advance(1);
        assertEquals(Arrays.asList(false, null), results);
        // A network arriving after the timeout adds no second result.
        connectivity.getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(7));
        assertEquals(Arrays.asList(false, null), results);
    }
}
