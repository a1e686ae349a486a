/*
 * Finds drawables by name at run time inside the app's own package through
 * Resources.getIdentifier, with 0 meaning not found.
 */
package com.obnolio.loginmobileauth.Utils;

import android.content.Context;

/**
 * 资源工具类
 */
public class ResourceUtils {

    /**
     * 按名字查找应用的drawable资源
     *
     * @param name drawable的名字
     * @return 资源id，找不到时为0
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
