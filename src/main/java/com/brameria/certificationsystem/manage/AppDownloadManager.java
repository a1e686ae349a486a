/*
 * Downloads an update package through the system download manager into the app's external Download
 * folder, reports byte progress and opens the installer when that download completes. The expected
 * sequence is: construct with an activity, optionally set the listener, call downloadApk, and pair
 * resume with onPause while the screen is visible. The content observer drives progress callbacks
 * and the broadcast receiver triggers installation. Only the id of the latest enqueued download is
 * kept, and methods that use the weakly held activity expect it to still be alive.
 */
package com.brameria.certificationsystem.manage;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * APK下载管理：用系统DownloadManager下载安装包，在界面可见时回调下载进度，下载完成后打开安装界面
 */
public class AppDownloadManager {

    /**
     * 与清单中FileProvider的authorities一致
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.brameria.certificationsystem.fileProvider";
    /**
     * 下载的安装包文件名，保存在应用外部存储的Download目录
     */
    private static final String APK_FILE_NAME = "update.apk";
    /**
     * 所有下载任务的Uri，每个任务的Uri在它之下
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Weak so a pending download does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> weakReference;
    public DownloadManager mDownloadManager;
    private DownloadChangeObserver mDownloadChangeObserver;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Set by each enqueue and starts at 0, so cancel, the progress query and the completion check
     * all refer only to the most recent download.
     */
    private long mDownloadId;
    private OnUpdateListener mUpdateListener;

    public AppDownloadManager(Activity activity) {
        weakReference = new WeakReference<Activity>(activity);
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The no-argument Handler binds to the looper of the thread running this constructor, and
        // onChange is delivered there.
        mDownloadChangeObserver = new DownloadChangeObserver(new Handler());
        mDownloadReceiver = new DownloadReceiver();
    }

    public void setUpdateListener(OnUpdateListener mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
    }

    /**
     * 下载APK
     *
     * @param apkUrl      下载地址
     * @param title       通知栏标题
     * @param description 通知栏描述
     */
    public void downloadApk(String apkUrl, String title, String description) {
        Activity activity = weakReference.get();
        // An old package of the same name would make the download manager pick another name, so
        // it is deleted first.
        File apkFile = getApkFile(activity);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(title);
        request.setDescription(description);
        // Keeps the notification visible while running and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // Writes to the same path that getApkFile builds, which installApk later opens.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME);
        // Returns at once; progress arrives later through the observer registered in resume.
        mDownloadId = mDownloadManager.enqueue(request);
    }

    /**
     * 界面可见时监听下载进度和下载完成
     */
    public void resume() {
        Activity activity = weakReference.get();
        // true makes the observer fire for changes to any descendant Uri, meaning every individual
        // download, so updateProgress has to filter by id.
        activity.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, mDownloadChangeObserver);
        // The completion broadcast is only received between resume and onPause, so a download that
        // finishes while the screen is hidden does not open the installer.
        activity.registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 界面不可见时取消监听
     */
    public void onPause() {
        Activity activity = weakReference.get();
        activity.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
        // so onPause must follow a matching resume.
        activity.unregisterReceiver(mDownloadReceiver);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Before any downloadApk call the id is still 0.
        mDownloadManager.remove(mDownloadId);
    }

    /**
     * 查询已下载字节数和总字节数，回调给监听
     */
    private void updateProgress() {
        // Filters to the tracked download, since the observer fires for every download change.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor.moveToFirst()) {
            // Both byte counts are long columns.
            int currentByte = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalByte = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // The listener is set after the download starts, so a change may come before it.
            if (mUpdateListener != null) {
                mUpdateListener.update(currentByte, totalByte);
            }
        }
        // Closed whether or not a row was found; when no row exists, the listener is not called.
        cursor.close();
    }

    /**
     * 打开安装界面
     */
    private void installApk(Context context) {
        File apkFile = getApkFile(context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the installer start from any Context, not only from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file:// Uri may not leave the app, so the package goes through the
            // FileProvider with a read grant.
            Uri apkUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // The installer before Android 7 only opens file:// Uris.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private File getApkFile(Context context) {
        // Must match the destination set in downloadApk, because installApk opens this path rather
        // than asking the download manager where the file went.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_FILE_NAME);
    }

    /**
     * 下载进度变化监听
     */
    private class DownloadChangeObserver extends ContentObserver {

        DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change to any download re-queries the tracked one, so the listener can get
            // repeated calls with the same numbers.
            updateProgress();
        }
    }

    /**
     * 下载完成监听
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the broadcast carries no id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Other downloads of the app also send this broadcast.
            if (downloadId == mDownloadId) {
                // Installs from the fixed file path, so it relies on the destination chosen in
                // downloadApk.
                installApk(context);
            }
        }
    }

    public interface OnUpdateListener {
        /**
         * Byte counts are ints taken from long columns; totalByte is -1 while the size is unknown.
         */
        void update(int currentByte, int totalByte);
    }
}
