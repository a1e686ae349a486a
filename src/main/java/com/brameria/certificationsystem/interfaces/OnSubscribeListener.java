package com.brameria.certificationsystem.interfaces;

import com.brameria.certificationsystem.base.BaseResponse;

/**
 * ApiManager calls exactly one of these per finished request. The error callback carries no
 * details.
 */
public interface OnSubscribeListener {

    void onSucceedListener(BaseResponse baseResponse);

    void onErrorListener();
}
