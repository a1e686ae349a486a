/*
 * Holds the nav-bar look of the authorization page: whether the bar is transparent, the bar and
 * text colours as ARGB ints, and the back button's drawable name. The constructor sets each value
 * once, and the getters only read them back, as the class has no setters.
 */
package com.obnolio.loginmobileauth;

/**
 * 授权页面的界面配置：标题栏是否透明、标题栏颜色、标题文字颜色、返回按钮图片名
 */
public class AuthUIConfig {
    private boolean authNavTransparent;
    private int navColor;
    private int navTextColor;
    /**
     * This is a drawable name, not a file path; ResourceUtils.getDrawableId maps such a name to a
     * resource id.
     */
    private String navReturnImgPath;

    /**
     * @param authNavTransparent 标题栏是否透明
     * @param navColor           标题栏颜色
     * @param navTextColor       标题文字颜色
     * @param navReturnImgPath   返回按钮图片在drawable中的名字
     */
    public AuthUIConfig(boolean authNavTransparent, int navColor, int navTextColor, String navReturnImgPath) {
        this.authNavTransparent = authNavTransparent;
        this.navColor = navColor;
        this.navTextColor = navTextColor;
        this.navReturnImgPath = navReturnImgPath;
    }

    public boolean getAuthNavTransparent() {
        return authNavTransparent;
    }

    public int getNavColor() {
        return navColor;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getNavReturnImgPath() {
        return navReturnImgPath;
    }
}
