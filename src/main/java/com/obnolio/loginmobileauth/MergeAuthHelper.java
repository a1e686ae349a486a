/*
 * Lazily creates one shared helper, which hands out a single auth-page config built once with
 * fixed defaults.
 */
package com.obnolio.loginmobileauth;

import android.graphics.Color;

/**
 * 一键登录授权帮助类，保存授权页面的界面配置
 */
public class MergeAuthHelper {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * helper.
     */
    private static volatile MergeAuthHelper instance;
    /**
     * 不透明的蓝色标题栏、白色文字、白色返回图片
     */
    private AuthUIConfig authUIConfig = new AuthUIConfig(false, Color.parseColor("#2AA9E1"), Color.WHITE, "ic_nav_return");

    public static MergeAuthHelper getInstance() {
        if (instance == null) {
            synchronized (MergeAuthHelper.class) {
                // The outer check skips the lock once the helper exists; this inner check stops
                // two threads that both saw null from each creating one.
                if (instance == null) {
                    instance = new MergeAuthHelper();
                }
            }
        }
        return instance;
    }

    public AuthUIConfig getAuthUIConfig() {
        return authUIConfig;
    }
}
