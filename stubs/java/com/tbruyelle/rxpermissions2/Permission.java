/*
 * Stand-in for the runtime-permission library com.tbruyelle.rxpermissions2 (Permission). It is not the
 * real library.
 */
package com.tbruyelle.rxpermissions2;

/**
 * 一个权限的授予情况
 */
public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
