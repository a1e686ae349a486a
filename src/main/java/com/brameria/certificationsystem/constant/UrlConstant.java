/*
 * Picks per-build settings from MyApplication.mBuildConfig. RELEASE and DEBUG each get their own
 * base URL, and any other value falls to a third URL. For the key and id, every non-RELEASE value
 * shares the debug values. A baseUrl system property overrides the build choice, for the base URL
 * only.
 */
package com.brameria.certificationsystem.constant;

import com.brameria.certificationsystem.MyApplication;

public class UrlConstant {
    /**
     * 根据编译环境获取BaseUrl
     */
    public static String getBaseUser() {
        // 设置了系统属性baseUrl时（运行与测试指向本机）使用它
        if (System.getProperty("baseUrl") != null) {
            return System.getProperty("baseUrl");
        }
        String baseUrl = null;
        // A switch on a null String throws NullPointerException, so mBuildConfig must be set
        // before any of these methods runs.
        switch (MyApplication.mBuildConfig) {
            case "RELEASE":
                baseUrl = "https://app.example/android/apiauthapp/";
                break;
            case "DEBUG":
                baseUrl = "https://staging.example/test/apiauthapp/";
                break;
            default:
                baseUrl = "https://staging.example/yufabu/apiauthapp/";
                break;
        }
        return baseUrl;
    }

    /**
     * 相机图片文件路径
     */
    public static final String file_image_camera = "/cjsq/cjsq_camera";

    /**
     * 根据编译环境获取App Key
     */
    public static String getAppKey() {
        String app_key = null;
        // Only RELEASE gets its own key; DEBUG and every other value return the same debug key.
        switch (MyApplication.mBuildConfig) {
            case "RELEASE":
                app_key = "YOUR_RELEASE_APP_KEY";
                break;
            case "DEBUG":
                app_key = "YOUR_DEBUG_APP_KEY";
                break;
            default:
                app_key = "YOUR_DEBUG_APP_KEY";
                break;
        }
        return app_key;
    }

    /**
     * 根据编译环境获取ApP Id
     */
    public static String getAppId() {
        String app_id = null;
        // As with the key, every build except RELEASE shares the debug id.
        switch (MyApplication.mBuildConfig) {
            case "RELEASE":
                app_id = "YOUR_RELEASE_APP_ID";
                break;
            case "DEBUG":
                app_id = "YOUR_DEBUG_APP_ID";
                break;
            default:
                app_id = "YOUR_DEBUG_APP_ID";
                break;
        }
        return app_id;
    }
}
