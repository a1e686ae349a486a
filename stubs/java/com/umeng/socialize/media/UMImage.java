/*
 * Stand-in for the Umeng share SDK com.umeng.socialize.media (UMImage). It is not the real SDK.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享的图片（网络地址）
 */
public class UMImage {

    private final String imageUrl;
    private UMImage thumb;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
