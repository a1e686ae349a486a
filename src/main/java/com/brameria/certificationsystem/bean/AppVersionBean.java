/*
 * Read-only holder for app version data, filled by a JSON parser through its fields because there
 * are no setters; the nested VersionBean carries the number, the package address and the change
 * notes.
 */
package com.brameria.certificationsystem.bean;

/**
 * APP版本信息
 */
public class AppVersionBean {

    /**
     * Null when the parsed data has no version object, so callers check it before reading.
     */
    private VersionBean version;

    public VersionBean getVersion() {
        return version;
    }

    public static class VersionBean {
        /**
         * 版本号
         */
        private String num;
        /**
         * 安装包下载地址
         */
        private String url;
        /**
         * 更新内容
         */
        private String content;

        public String getNum() {
            return num;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
