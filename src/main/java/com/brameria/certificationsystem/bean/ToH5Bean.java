/*
 * Builds the parameter object handed to the web page: a type string and an info object with
 * session tokens, user and device details, config version and tab index. InfoBean fields can only
 * be set, so any setter the caller skips leaves that field null in the output.
 */
package com.brameria.certificationsystem.bean;

/**
 * 传给H5的参数，由Gson按字段转成JSON
 */
public class ToH5Bean {
    private String type;
    /**
     * Has a setter but no getter.
     */
    private InfoBean info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * APP基础参数
     */
    public static class InfoBean {
        /**
         * Every field is a String, including uid, which UserInfo holds as an int, so callers
         * convert such values to text before setting them.
         */
        private String accessToken;
        private String refreshToken;
        private String uid;
        private String phone;
        /**
         * Underscored names are kept as written because field-based conversion uses each field
         * name as its JSON key, so renaming any field here changes the key the page receives.
         */
        private String user_type;
        private String app_id;
        private String app_key;
        private String os;
        private String os_version;
        private String devicetype;
        private String app_version;
        private String client_flag;
        private String config_version;
        /**
         * Held as text as well, so the page receives the tab index as a quoted string rather than
         * a number.
         */
        private String tabbarindex;

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public void setClient_flag(String client_flag) {
            this.client_flag = client_flag;
        }

        public void setConfig_version(String config_version) {
            this.config_version = config_version;
        }

        public void setTabbarindex(String tabbarindex) {
            this.tabbarindex = tabbarindex;
        }
    }
}
