/*
 * Write-only holder for a WeChat user's union id, open id, avatar and user name; fields not set
 * stay null.
 */
package com.brameria.certificationsystem.bean;

/**
 * 微信用户资料，由Gson按字段转成JSON传给H5
 */
public class WeiXinBean {
    /**
     * Field names become the JSON keys, so renaming one changes what the page receives.
     */
    private String unionid;
    private String openid;
    private String avatar;
    private String userName;

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
