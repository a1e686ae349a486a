/*
 * Stand-in for the runtime-permission library com.tbruyelle.rxpermissions2 (its headless fragment). It
 * is not the real library. It asks the system for RxPermissions' names and hands each answer on.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * 无界面的Fragment，接收用户对权限申请的回答
 */
public class RxPermissionsFragment extends Fragment {

    final Map<String, PublishSubject<Permission>> subjects = new HashMap<String, PublishSubject<Permission>>();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RxPermissions.PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
    }
}
