/*
 * Downloads an image from a URL on a new thread, writes it to the shared Pictures folder under a
 * unique name, asks the media scanner to index it, and then shows a success or failure toast on
 * the main thread. The worker thread opens and closes both streams itself. Only IOException is
 * turned into the failure toast.
 */
package com.brameria.certificationsystem.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载图片并保存到相册
 */
public class DonwloadSaveImg {

    /**
     * 在子线程下载图片，保存到系统图片目录，通知相册刷新，并在主线程提示结果
     *
     * @param context 上下文
     * @param url     图片地址
     */
    public static void donwloadImg(final Context context, final String url) {
        // Created on the calling thread but bound to the main looper, so the toast is posted to
        // the main thread whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false unless every step up to the scan broadcast completes.
                boolean saved = false;
                try {
                    // The stream is opened first, so an unreachable image leaves no empty file.
                    InputStream inputStream = new URL(url).openStream();
                    File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // The return value is ignored; if the folder cannot be made, createTempFile
                    // throws IOException and the failure toast is shown.
                    pictureDir.mkdirs();
                    // The suffix follows the URL's file name, and jpg is used when it has none.
                    String fileName = Uri.parse(url).getLastPathSegment();
                    // lastIndexOf > 0 rejects names with no dot and names that only start with
                    // one; for example, photo.png keeps .png, while a path ending in download gets
                    // .jpg.
                    String suffix = fileName != null && fileName.lastIndexOf('.') > 0
                            ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
                    // createTempFile gives each image its own name, even when several are saved at
                    // once.
                    File imageFile = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", suffix, pictureDir);
                    OutputStream outputStream = new FileOutputStream(imageFile);
                    try {
                        // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        inputStream.close();
                        outputStream.close();
                    }
                    // 通知相册扫描新图片
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                    saved = true;
                } catch (IOException e) {
                    // The error is only printed, and the user sees just the failure toast.
                    e.printStackTrace();
                }
                final String message = saved ? "图片保存成功" : "图片保存失败";
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
