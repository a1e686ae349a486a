/*
 * Pulls the status and the result_code out of an authorization result map, where result is a
 * string of ampersand-separated key=value pairs.
 */
package com.brameria.certificationsystem.utils.alipayutils;

import java.util.Map;

/**
 * 支付宝授权结果，由授权接口返回的Map解析
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * @param rawResult      授权接口返回的结果
     * @param removeBrackets 是否去掉取值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // The result string reads like success="true"&auth_code="..."&result_code="200".
        if (result != null) {
            // Scans every pair; if result_code appears twice the last one wins, and if it never
            // appears resultCode stays null.
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = getValue(pair.substring("result_code=".length()), removeBrackets);
                }
            }
        }
    }

    private String getValue(String value, boolean removeBrackets) {
        // Strips one pair of surrounding double quotes, so "200" becomes 200; a lone quote passes
        // both the prefix and suffix tests, and the length check keeps substring from throwing on
        // it.
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * @return 授权状态码，9000为请求成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 授权业务结果码，200为授权成功
     */
    public String getResultCode() {
        return resultCode;
    }
}
