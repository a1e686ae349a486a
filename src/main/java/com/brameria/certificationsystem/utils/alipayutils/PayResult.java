/*
 * Copies resultStatus and result from the payment result map; a missing key leaves its field null.
 */
package com.brameria.certificationsystem.utils.alipayutils;

import java.util.Map;

/**
 * 支付宝支付结果，由支付接口返回的Map解析
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * rawResult must not be null, since get is called on it directly.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * @return 支付状态码，9000为支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 同步返回的支付结果信息
     */
    public String getResult() {
        return result;
    }
}
