/*
 * Holds one result string that can be set but has no getter.
 */
package com.brameria.certificationsystem.bean;

/**
 * 保存图片结果，回传给H5
 */
public class SaveImgResult {
    private String result;

    public void setResult(String result) {
        this.result = result;
    }
}
