/*
 * Two-callback listener, one for the positive choice and one for the negative.
 */
package com.brameria.certificationsystem.interfaces;

public interface OnSimpleDialogListener {
    /**
     * 回调接口
     */
    void onPositiveListener();
    void onNegativeListener();
}
