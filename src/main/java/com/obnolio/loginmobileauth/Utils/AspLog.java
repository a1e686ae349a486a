/*
 * Passes error messages to Android's Log.e with the tag and text unchanged.
 */
package com.obnolio.loginmobileauth.Utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class AspLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
