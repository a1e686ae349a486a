/*
 * Holds a login session: an info object with access token, refresh token and a nested profile of
 * uid, phone, authentication status and aid. Because one path parses through setters and another
 * through fields, setter names and field names must both match the JSON keys, and renaming only
 * one side breaks only one of the two paths.
 */
package com.brameria.certificationsystem.bean;

/**
 * 用户信息：token和用户资料。H5传来的JSON由fastjson解析（用setter），本地保存的JSON由Gson解析（用字段）
 */
public class UserInfo {

    /**
     * Null until set or parsed, so getInfo callers check it before going deeper.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String accessToken;
        private String refreshToken;
        private UserinfoBean userinfo;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

        public static class UserinfoBean {
            /**
             * uid and authStatus are ints, so an absent key reads as 0, which for authStatus is
             * not the authenticated value 2, and a non-numeric value fails the parse.
             */
            private int uid;
            private String phone;
            /**
             * 认证状态，2为已认证
             */
            private int authStatus;
            private String aid;

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public int getAuthStatus() {
                return authStatus;
            }

            public void setAuthStatus(int authStatus) {
                this.authStatus = authStatus;
            }

            public String getAid() {
                return aid;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }
        }
    }
}
