package com.brameria.certificationsystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.brameria.certificationsystem.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

/**
 * Shared set-up: one stand-in server for the whole run, which the app reaches through the
 * {@code baseUrl} setting, and a reset of the app's singletons that outlive one test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StandInServer SERVER = startServer();

    private static StandInServer startServer() {
        try {
            StandInServer server = StandInServer.start();
            System.setProperty("baseUrl", server.baseUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        // Each test gets a new Application; singletons holding the previous one are dropped.
        setStatic(SpUtil.class, "spUtil", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // FileProvider keeps the folders it first resolved; this test's storage lies elsewhere.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static SpUtil sp() {
        return SpUtil.getInstance(MyApplication.getMyApplicationContext());
    }

    /** The user answers the screen's last permission request in the system's dialog: allow or deny all. */
    protected static void answerPermissions(Activity activity, boolean allow) throws Exception {
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(names), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs the main looper until the condition holds (server answers come from an io thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }
}
