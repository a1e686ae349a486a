/*
 * Static helpers that change an activity window's status bar: drawing content beneath it,
 * switching to dark icons, setting its color, and letting the root view reserve space for it.
 * Apart from the root-view helper, each one checks the platform level and does nothing, or returns
 * false, below the level its API needs.
 */
package com.brameria.certificationsystem.stutabar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarUtil {

    /**
     * 设置根布局是否为系统栏留出空间
     *
     * @param fitSystemWindows true时内容不会延伸到状态栏下
     */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        // The content frame holds the layout set by setContentView, so this only takes effect
        // after that call; with no child it does nothing.
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        if (contentFrame.getChildCount() > 0) {
            View rootView = contentFrame.getChildAt(0);
            rootView.setFitsSystemWindows(fitSystemWindows);
        }
    }

    /**
     * 设置透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the older translucent flag so the color set below is drawn instead of the
            // system's translucent overlay.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lays content out under the status bar, and LAYOUT_STABLE keeps the
            // insets fixed when bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Required for setStatusBarColor to have any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the system's translucent overlay is available, and no color can be
            // chosen.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏深色文字和图标
     *
     * @param dark true为深色，false为浅色
     * @return 系统不支持时返回false
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Starts from the current flags so other bits, such as those set by setTranslucentStatus,
        // are kept.
        int visibility = decorView.getSystemUiVisibility();
        if (dark) {
            // The light-status-bar flag tells the system the bar is light, so it draws dark icons.
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);
        return true;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Below Lollipop the call is skipped without telling the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
