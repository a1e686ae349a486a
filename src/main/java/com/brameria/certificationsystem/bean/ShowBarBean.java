/*
 * Wraps one boolean flag, which must be given at construction because there is no no-argument
 * constructor.
 */
package com.brameria.certificationsystem.bean;

public class ShowBarBean {
    private boolean showBar;

    public boolean isShowBar() {
        return showBar;
    }

    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
    }

    public ShowBarBean(boolean showBar){

        this.showBar = showBar;
    }
}
