/*
 * Holds a payment order number and a payment result as strings. Both start null and change only
 * through their setters.
 */
package com.brameria.certificationsystem.bean;

public class PayBackBean {
    public String getPayOrderNum() {
        return payOrderNum;
    }

    public void setPayOrderNum(String payOrderNum) {
        this.payOrderNum = payOrderNum;
    }

    private String payOrderNum;//支付订单号 String

    private String result;//支付结果 string

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
