/*
 * Mutable pair of a work id and an address, read and written through plain getters and setters.
 */
package com.brameria.certificationsystem.bean;

/**
 * 打开交易中心的参数：作品id和地址
 */
public class OpenbrowserBean {
    private String pid;
    private String url;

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
