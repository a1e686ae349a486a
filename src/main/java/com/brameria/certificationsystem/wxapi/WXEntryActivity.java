/*
 * Receives callbacks from the WeChat SDK: the intent that started or re-delivered this activity is
 * handed to the SDK, which calls back onReq or onResp. A mini-program launch response passes its
 * returned message and error code on to the web layer, and onResp closes the activity for every
 * response.
 */
package com.brameria.certificationsystem.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brameria.certificationsystem.utils.WebViewUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：接收小程序支付返回的结果，交给网页
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 与WebViewUtil.minipay使用同一个appId
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent parses the SDK's extras and calls onReq or onResp on this object.
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest callback.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            // extMsg是小程序返回的app-parameter，errCode说明小程序是否正常返回（0为正常）
            String extMsg = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
            Log.i("WXEntryActivity", "小程序返回: " + extMsg + " errCode: " + baseResp.errCode);
            // The error code is converted to a string before it reaches the web layer.
            WebViewUtil.thirdPayCallBack(extMsg, String.valueOf(baseResp.errCode));
        }
        // Runs for every response type, including ones that are not mini-program launches, so this
        // screen does not stay open after a callback.
        finish();
    }
}
