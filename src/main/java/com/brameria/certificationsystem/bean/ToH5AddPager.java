package com.brameria.certificationsystem.bean;

/**
 * Carries one int, sendToH2Type, given at construction. The field is public, so the setter is not
 * the only writer.
 */
public class ToH5AddPager {

    public int sendToH2Type;

    public ToH5AddPager(int sendToH2Type){
        this.sendToH2Type=sendToH2Type;
    }

    public int getSendToH2Type() {
        return sendToH2Type;
    }

    public void setSendToH2Type(int sendToH2Type) {
        this.sendToH2Type = sendToH2Type;
    }
}
