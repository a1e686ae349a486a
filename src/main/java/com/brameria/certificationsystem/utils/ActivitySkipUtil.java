package com.brameria.certificationsystem.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具类
 */
public class ActivitySkipUtil {

    /**
     * 跳转到指定页面
     *
     * @param context 当前页面
     * @param clazz   目标页面
     */
    public static void skip(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    /**
     * 携带参数跳转到指定页面
     *
     * @param context 当前页面
     * @param clazz   目标页面
     * @param bundle  参数
     */
    public static void skip(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
