/*
 * Shows a given view as a dialog without a title, pinned to the bottom edge and stretched to full
 * width, with its height following the content.
 */
package com.brameria.certificationsystem.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 分享对话框，在屏幕底部以全屏宽度显示传入的View
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Activity activity, View view) {
        super(activity);
        // requestWindowFeature throws once content has been set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        // The decor view's default padding would keep the content off the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
