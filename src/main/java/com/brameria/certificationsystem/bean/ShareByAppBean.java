/*
 * Two-level parameter object: a type string plus an info object holding page type, work id and
 * address. Every field at both levels has its own getter and setter.
 */
package com.brameria.certificationsystem.bean;

/**
 * 打开另一个APP时传递的参数，由fastjson按getter转成JSON
 */
public class ShareByAppBean {
    private String type;
    private InfoBean info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * Must be attached through setInfo before conversion; until then info stays null.
     */
    public static class InfoBean {
        private String pagetype;
        private String pid;
        private String url;

        public String getPagetype() {
            return pagetype;
        }

        public void setPagetype(String pagetype) {
            this.pagetype = pagetype;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
