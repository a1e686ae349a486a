/*
 * Stand-in for the Umeng share SDK com.umeng.socialize (UMShareAPI). It is not the real SDK: no
 * platform's sign-in service is reached. getPlatformInfo refuses through onError, unless a test has set
 * a profile for that platform with setPlatformProfileForTest; then onComplete gets that profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录与分享入口
 */
public class UMShareAPI {

    private static final int ACTION_GET_PROFILE = 2;

    private static final Map<SHARE_MEDIA, Map<String, String>> platformProfiles = new HashMap<SHARE_MEDIA, Map<String, String>>();
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * 获取平台的用户资料
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = platformProfiles.get(platform);
        if (profile == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(platform + " 登录服务不可用"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<String, String>(profile));
        }
    }

    /**
     * 这里不启动其他界面，没有要接收的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 仅供测试：设置平台返回的用户资料（null即清除）
     */
    public static void setPlatformProfileForTest(SHARE_MEDIA platform, Map<String, String> profile) {
        if (profile == null) {
            platformProfiles.remove(platform);
        } else {
            platformProfiles.put(platform, profile);
        }
    }
}
