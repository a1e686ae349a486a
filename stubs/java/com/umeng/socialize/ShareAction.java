/*
 * Stand-in for the Umeng share SDK com.umeng.socialize (ShareAction). It is not the real SDK. share()
 * hands the media to the platform's own app with an ACTION_SEND intent aimed at its package
 * (WEIXIN com.tencent.mm, QQ com.tencent.mobileqq, SINA com.sina.weibo) when that app is installed,
 * then answers onResult; when it is not installed it answers onError.
 * An image goes as image/* with EXTRA_STREAM = its URL; a web page as text/plain with EXTRA_SUBJECT =
 * title and EXTRA_TEXT = description, a line break, and the URL.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 一次分享
 */
public class ShareAction {

    private final Activity activity;
    private UMImage image;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 把内容交给平台的应用
     */
    public void share() {
        callback.onStart(platform);
        String packageName = platformPackageName(platform);
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onError(platform, new Throwable(platform + " 未安装"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        if (web != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.getUrl());
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image.getImageUrl()));
        }
        activity.startActivity(intent);
        callback.onResult(platform);
    }

    private static String platformPackageName(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "com.tencent.mm";
            case QQ:
                return "com.tencent.mobileqq";
            default:
                return "com.sina.weibo";
        }
    }
}
