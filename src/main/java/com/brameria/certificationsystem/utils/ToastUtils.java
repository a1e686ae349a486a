/*
 * Shows short or long toasts through the application context, so they can be raised without an
 * activity.
 */
package com.brameria.certificationsystem.utils;

import android.widget.Toast;

import com.brameria.certificationsystem.MyApplication;

/**
 * Toast工具类，使用Application的Context，不持有页面
 */
public class ToastUtils {

    /**
     * 短时间显示
     */
    public static void showShort(String message) {
        // Needs a thread with a looper, normally the main thread, so callers on a worker thread
        // post here first, as DonwloadSaveImg does.
        Toast.makeText(MyApplication.getMyApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示
     */
    public static void showLong(String message) {
        Toast.makeText(MyApplication.getMyApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
