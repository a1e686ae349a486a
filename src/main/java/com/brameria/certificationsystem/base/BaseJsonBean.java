/*
 * Generic wrapper whose getData/setData read and write the info field.
 */
package com.brameria.certificationsystem.base;

public class BaseJsonBean<T> {

    public T info;

    public T getData() {
        return info;
    }

    public void setData(T data) {
        this.info = data;
    }
}
