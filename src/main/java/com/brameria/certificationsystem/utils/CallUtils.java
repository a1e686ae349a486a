/*
 * Places a phone call from an Activity after asking for the CALL_PHONE runtime permission.
 * getInstance keeps one shared instance but overwrites its Activity on every call, so call() on
 * that instance uses whichever Activity fetched it last. The permission answer arrives
 * asynchronously in the RxPermissions consumer, which either starts an ACTION_CALL intent for a
 * tel: URI or shows a denial message.
 */
package com.brameria.certificationsystem.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 拨打电话管理工具类
 */

public class CallUtils {


    /**
     * Shared instance, created lazily by getInstance and kept for the life of the process.
     */
    private static CallUtils instance;
    private String TAG = "CallUtils";
    /**
     * Used both to request the permission and to start the call intent; replaced on every
     * getInstance call.
     */
    private Activity activity;


    public CallUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static CallUtils getInstance(Activity activity) {
        if (instance == null) {
            synchronized (CallUtils.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from building another instance after the first thread already made one.
                if (instance == null) {
                    instance = new CallUtils(activity);
                }
            }
        }
        // 拨打电话用当前调用的Activity
        instance.activity = activity;
        return instance;
    }





    /**
     * 拨打电话
     */
    public void call(final String num) {
        RxPermissions rxPermissions = new RxPermissions(activity); // where this is an Activity or Fragment instance
        // requestEach emits one Permission result per requested name, so this consumer runs once
        // for CALL_PHONE.
        rxPermissions.requestEach(Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            Log.e(TAG, permission.name + " is granted.");
                            // ACTION_CALL dials the number directly instead of opening the dialer,
                            // which is why the CALL_PHONE grant is required first.
                            activity.startActivity(new Intent(Intent.ACTION_CALL)
                                    .setData(Uri.parse("tel:" + num)));
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Log.e(TAG, permission.name + " is denied. More info should be provided.");
                            // Both denial branches show the same message; only the log line
                            // differs between "denied" and "denied with never ask again".
                            ToastUtils.showLong("您已经拒绝了该权限，可在设置中打开");
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Log.e(TAG, permission.name + " is denied.");
                            ToastUtils.showLong("您已经拒绝了该权限，可在设置中打开");
                        }
                    }
                });
    }
}
