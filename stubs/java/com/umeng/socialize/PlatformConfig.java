/*
 * Stand-in for the Umeng share SDK com.umeng.socialize (PlatformConfig). It is not the real SDK: the
 * platforms' keys are accepted and not used, as no platform service is reached.
 */
package com.umeng.socialize;

/**
 * 各分享平台的配置
 */
public class PlatformConfig {

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
