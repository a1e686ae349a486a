/*
 * Response envelope: error code, timestamp, typed payload, signature and message.
 */
package com.brameria.certificationsystem.base;

public class BaseResponse<T> {

    public String errorCode;
    public String timestamp;
    public T data;
    public String sign;
    public String msg;
}
