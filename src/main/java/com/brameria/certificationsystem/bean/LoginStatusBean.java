/*
 * Carries one login flag, set once in the constructor, with no getter or setter.
 */
package com.brameria.certificationsystem.bean;

/**
 * 登录状态变化事件
 */
public class LoginStatusBean {
    private boolean loginStatus;

    public LoginStatusBean(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }
}
