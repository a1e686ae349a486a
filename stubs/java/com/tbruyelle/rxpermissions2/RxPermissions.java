/*
 * Stand-in for the runtime-permission library com.tbruyelle.rxpermissions2 (RxPermissions). It is not
 * the real library. requestEach emits one Permission per name, in the order given: a name already
 * granted at once, a name it has to ask the system for only when the system's answer comes back to
 * the headless RxPermissionsFragment it adds to the activity (granted as answered).
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 查询并申请运行时权限
 */
public class RxPermissions {

    static final int PERMISSIONS_REQUEST_CODE = 42;
    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * 每个权限发出一个Permission：已授予的立即发出，未授予的向系统申请，等用户回答后发出
     */
    public Observable<Permission> requestEach(String... permissions) {
        RxPermissionsFragment fragment = getFragment();
        List<Observable<Permission>> results = new ArrayList<Observable<Permission>>();
        List<String> unrequested = new ArrayList<String>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            PublishSubject<Permission> subject = fragment.subjects.get(name);
            if (subject == null) {
                subject = PublishSubject.create();
                fragment.subjects.put(name, subject);
                unrequested.add(name);
            }
            results.add(subject);
        }
        if (!unrequested.isEmpty()) {
            fragment.requestPermissions(unrequested.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
        return Observable.concat(results);
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
