/*
 * Stand-in for the runtime-permission library com.tbruyelle.rxpermissions2 (RxPermissions). It is not
 * the real library. requestEach emits at once one Permission per name from the system's current grant,
 * and asks the system (ActivityCompat.requestPermissions) for the names not granted; the user's answer
 * to that request is not emitted (the next requestEach reads it).
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * 查询并申请运行时权限
 */
public class RxPermissions {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * 每个权限发出一个Permission，未授予的向系统申请
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> results = new ArrayList<Permission>();
        List<String> notGranted = new ArrayList<String>();
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                notGranted.add(name);
            }
            results.add(new Permission(name, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
        }
        if (!notGranted.isEmpty()) {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
        return Observable.fromIterable(results);
    }
}
