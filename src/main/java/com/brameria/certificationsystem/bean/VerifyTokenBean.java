/*
 * Read-only pair of a verification token and a business id, each null when absent from the parsed
 * data.
 */
package com.brameria.certificationsystem.bean;

/**
 * 实人认证的token和业务id
 */
public class VerifyTokenBean {

    private String verifyToken;
    private String bizId;

    public String getVerifyToken() {
        return verifyToken;
    }

    public String getBizId() {
        return bizId;
    }
}
