/*
 * Stand-in for the Umeng SDK com.umeng.commonsdk (UMConfigure). It is not the real SDK: init does
 * nothing, as no Umeng service is reached.
 */
package com.umeng.commonsdk;

import android.content.Context;

/**
 * 友盟初始化
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
