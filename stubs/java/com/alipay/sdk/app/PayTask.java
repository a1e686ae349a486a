/*
 * Stand-in for the payment SDK com.alipay.sdk.app (PayTask), a billing service. It is not the real SDK:
 * it takes no payment and always answers unpaid (resultStatus 6001, cancelled); there is no success path.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * 支付订单，返回未支付（用户取消）的结果
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消支付");
        result.put("result", "");
        return result;
    }
}
