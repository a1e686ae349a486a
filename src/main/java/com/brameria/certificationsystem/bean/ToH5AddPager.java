package com.brameria.certificationsystem.bean;

/**
 * Carries one int, sendToH5Type, given at construction. The field is public, so the setter is not
 * the only writer.
 */
public class ToH5AddPager {

    public int sendToH5Type;

    public ToH5AddPager(int sendToH5Type){
        this.sendToH5Type=sendToH5Type;
    }

    public int getSendToH5Type() {
        return sendToH5Type;
    }

    public void setSendToH5Type(int sendToH5Type) {
        this.sendToH5Type = sendToH5Type;
    }
}
