/*
 * Mutable holder for three strings: an order number, a result and an app parameter. Each is read
 * and written through its own getter and setter, with no checks.
 */
package com.brameria.certificationsystem.bean;

public class PayCallBackBean {

    private String payordernum;
    private String result;

    public String getPayordernum() {
        return payordernum;
    }

    public String getResult() {
        return result;
    }

    public String getAppparameter() {
        return appparameter;
    }

    public void setPayordernum(String payordernum) {
        this.payordernum = payordernum;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setAppparameter(String appparameter) {
        this.appparameter = appparameter;
    }

    private String appparameter;
}
