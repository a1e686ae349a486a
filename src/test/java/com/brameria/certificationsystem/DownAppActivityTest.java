/*
 * Checks DownAppActivity's update flow through Robolectric's DownloadManager shadow. On start the
 * activity must enqueue one request for the APK URL and turn byte counts into a progress percent.
 * It must start an install only for its own completion broadcast and remove the request when
 * destroyed. A request already queued for the same URL must block a second one.
 */
package com.brameria.certificationsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.brameria.certificationsystem.ui.activity.DownAppActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;


/** Job 6: the app update in DownAppActivity. */
public class DownAppActivityTest extends AppTestBase {

    /** The APK URL the stand-in server's version names. */
    private static final String APK_URL = SERVER.baseUrl().replace("android/apiauthapp/", "download/app-1.0.1.apk");

    /**
     * This is the application's DownloadManager, whose shadow holds every request that the
     * activity and the test enqueue.
     */
    private static DownloadManager downloads() {
        return (DownloadManager) MyApplication.getMyApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void enqueuesTheApkFollowsProgressInstallsWhenDoneAndCancelsOnLeaving() throws Exception {
        ActivityController<DownAppActivity> controller = Robolectric.buildActivity(DownAppActivity.class).setup();
        DownAppActivity activity = controller.get();
        ShadowDownloadManager manager = shadowOf(downloads());
        // The enqueue may follow looper work after setup, so the test waits for exactly one
        // request.
        waitFor(() -> manager.getRequestCount() == 1);
        // An empty Query matches every download, so the single row gives the id of the activity's
        // request.
        Cursor cursor = downloads().query(new DownloadManager.Query());
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        cursor.close();
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
        assertEquals(APK_URL, request.getUri().toString());
        assertEquals("版本升级", request.getTitle().toString());

        // 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent; notifyChange on this download's
        // URI triggers the refresh, and idling the main looper delivers it.
        request.setBytesSoFar(512);
        request.setTotalSize(2048);
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, ((NumberProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        request.setBytesSoFar(1024);
        // A total of 0 must leave the bar at its last value, 25, rather than updating from the
        // 1024 bytes.
        request.setTotalSize(0);
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, ((NumberProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());

        // A completion for another id (id + 1) must start nothing.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The install intent must view the APK with the package-archive type, using a content URI
        // from the app's FileProvider authority.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.brameria.certificationsystem.fileProvider", install.getData().getAuthority());

        // Leaving the screen must remove the unfinished request, leaving zero requests in the
        // shadow.
        controller.pause().stop().destroy();
        assertEquals(0, manager.getRequestCount());
    }

    @Test
    public void downloadPendingForTheSameUrlIsRefused() throws Exception {
        // Queues the same URL before the activity starts, so it finds a pending download, shows
        // the hint and adds no request.
        downloads().enqueue(new DownloadManager.Request(Uri.parse(APK_URL)));
        Robolectric.buildActivity(DownAppActivity.class).setup();
        waitFor(() -> "任务已在下载列表中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }
}
