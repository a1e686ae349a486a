/*
 * Stand-in for the Umeng share SDK com.umeng.socialize.bean (SHARE_MEDIA). It is not the real SDK.
 */
package com.umeng.socialize.bean;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
