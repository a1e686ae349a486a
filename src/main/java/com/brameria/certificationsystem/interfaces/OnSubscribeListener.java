/*
 * ApiManager calls onSucceedListener with the whole response on success, or onErrorListener with
 * no arguments otherwise.
 */
package com.brameria.certificationsystem.interfaces;

import com.brameria.certificationsystem.base.BaseResponse;

public interface OnSubscribeListener<T> {

    void onSucceedListener(BaseResponse<T> baseResponse);

    void onErrorListener();
}
