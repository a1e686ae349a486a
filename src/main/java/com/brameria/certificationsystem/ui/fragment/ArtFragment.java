/*
 * Hosts an H5 page in a BridgeWebView and runs native face verification when the page asks for it.
 * A FaceRecognition call from the page carries a name and ID number, which fetch a verify token
 * from the server. The camera permission is then requested, RPSDK runs the check, and the bizId is
 * posted through mHandler to the page's FaceRecognitionResult handler. EventBus events are relayed
 * to the page with WebViewUtil.sentToH5Param. The EventBus registration made in initView is undone
 * in onDestroy, along with the WebViewUtil cleanup.
 */
package com.brameria.certificationsystem.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.security.rp.RPSDK;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseFragment;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.LoginStatusBean;
import com.brameria.certificationsystem.bean.ToH5AddPager;
import com.brameria.certificationsystem.bean.VerifyTokenBean;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.utils.ToastUtils;
import com.brameria.certificationsystem.utils.WebViewUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtFragment extends BaseFragment {
    private BridgeWebView mWebView;
    /**
     * Taken from the builder in initView; onActivityResult uses it without a null check, so that
     * path needs initView to have run first.
     */
    private WebViewUtil webViewUtil;

    @Override
    public int setContentView() {
        return R.layout.fragment_art;
    }

    @Override
    public void initView(View rootView) {
        // Paired with unregister in onDestroy; EventBus throws when an already registered
        // subscriber registers again, so initView must not run twice without an onDestroy between.
        EventBus.getDefault().register(this);
        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
        mWebView = rootView.findViewById(R.id.webview);

        WebViewUtil.Builder builder = new WebViewUtil.Builder(getActivity(),mWebView);
        webViewUtil = builder.getWebViewUtil();
        // The address is the stored art URL from SpUtil; the finish callback is empty, so nothing
        // reacts to the page load ending.
        builder.loadUrl(instance.getArtUrl()).create(new WebViewUtil.OnWebViewFinish() {
            @Override
            public void onfinish(String url) {

            }
        });

        // Whatever the page sends under h5event is only toasted and logged; the CallBackFunction
        // is never invoked.
        mWebView.registerHandler("h5event", new BridgeHandler() {
            @Override
            public void  handler(String data, CallBackFunction function) {
                ToastUtils.showShort("指定接收到js的数据:"+data);
                Log.e("data", "registerHandler: " + data);
            }
        });
        // Start of the verification flow; the reply function is not used because the outcome
        // reaches the page later through a separate FaceRecognitionResult call.
        mWebView.registerHandler("FaceRecognition", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //给h5 传递原生方法
                Log.e("data", "FaceRecognition: "+data );
                getVerifyToken(data);
            }
        });

    }
    /**
     * Expects data shaped like {"info":{"name":...,"idCardNo":...}}; a missing key or malformed
     * JSON throws JSONException, which is only printed. A server error also ends the flow here
     * because onErrorListener is empty, so no camera request is made and the page gets no reply.
     */
    private void getVerifyToken(String data ) {
        try {
            JSONObject dataJsonObject = new JSONObject(data);
            JSONObject infoJsonObject = dataJsonObject.getJSONObject("info");
            String name = infoJsonObject.getString("name");
            String idCardNo = infoJsonObject.getString("idCardNo");
            apiManager.getVerifyToken(name, idCardNo, new OnSubscribeListener() {
                @Override
                public void onSucceedListener(BaseResponse response) {
                    // The cast assumes this response carries a VerifyTokenBean; the token starts
                    // the SDK and bizId names this verification in the later server query and
                    // reply.
                    VerifyTokenBean verifyTokenBean = (VerifyTokenBean) response.data;
                    String bizId = verifyTokenBean.getBizId();
                    Log.e("verifyTokenBean", "onSucceedListener: " + verifyTokenBean.getVerifyToken());
                    Log.e("verifyTokenBean", "bizId: " + bizId);
                    startVerifyByNative(verifyTokenBean.getVerifyToken(), bizId);
                }
                @Override
                public void onErrorListener() {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }
    /**
     * requestEach emits one Permission per requested name, so the consumer runs once for CAMERA.
     * Only a grant goes on to the SDK; both denial cases show the same toast and end without
     * telling the page.
     */
    private void startVerifyByNative(final String verifyToken, final String bizId) {
//如果未开启相机权限，则去开启权限
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    getVerifyResult(verifyToken, bizId);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    ToastUtils.showShort("您拒绝了该权限");
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    ToastUtils.showShort("您拒绝了该权限");
                }
            }
        });
    }

    /**
     * Every branch of onAuditResult sends bizId to the page, so the page learns which verification
     * finished but never the audit value or code. Only AUDIT_PASS queries the server first, and
     * that query's success and error paths act alike.
     */
    private void getVerifyResult(final String verifyToken, final String bizId) {
        // Shown before the SDK opens. Every audit branch below dismisses it.
        showProgress(false);
        // 获取RPSDK返回的认证结果
        RPSDK.startVerifyByNative(verifyToken, getActivity(), new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String code) {
                // audit为认证结果，详见RPSDK.AUDIT
                Log.e("verifyTokenBean", "audit: "+audit+"   code:"+code );
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    apiManager.getVerifyResult(bizId, new OnSubscribeListener() {
                        @Override
                        public void onSucceedListener(BaseResponse response) {
                            dismissProgress();
                            SendVerifyResultToH5(bizId);
                        }

                        @Override
                        public void onErrorListener() {
                            dismissProgress();
                            SendVerifyResultToH5(bizId);
                        }
                    });
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    dismissProgress();
                    SendVerifyResultToH5(bizId);
                } else {
                    dismissProgress();
                    SendVerifyResultToH5(bizId);
                }

            }
        });
    }

    /**
     * 发送认证结果到H5
     * @param bizId
     */
    private void SendVerifyResultToH5(String bizId) {
        Message message = new Message();
        message.what = VERIFY_RESULT_TO_H5;
        Bundle bundle = new Bundle();
        bundle.putString("result", bizId);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private static int VERIFY_RESULT_TO_H5 = 546;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * handleMessage ignores messages whose what differs from VERIFY_RESULT_TO_H5.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sends {"info":{"bizId":result}}; Android's JSONObject.put drops a null value, so a
            // null bizId is sent as {"info":{}}.
            if (msg.what == VERIFY_RESULT_TO_H5) {
                String result = msg.getData().getString("result");
                JSONObject jsonObject = new JSONObject();
                JSONObject resultJsonObject = new JSONObject();
                try {
                    jsonObject.put("bizId", result);
                    resultJsonObject.put("info", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("JSONObject", "JSONObject: " + resultJsonObject.toString());
                Log.e("verifyTokenBean", "success: " + resultJsonObject.toString());
                mWebView.callHandler("FaceRecognitionResult", resultJsonObject.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("verifyTokenBean", "FaceRecognitionResult: " + data);
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewUtil.onActivityResult(requestCode, resultCode, data);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toH5Param(LoginStatusBean loginStatusBean) {
        WebViewUtil.sentToH5Param(1, "", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toH5AddPager(ToH5AddPager toH5AddPager) {
        // Types 1 and 2 are passed through unchanged; any other type is dropped.
        int type = toH5AddPager.getSendToH5Type();
        if (type==2) {
            WebViewUtil.sentToH5Param(2, "", true);
        }else if (type==1){
            WebViewUtil.sentToH5Param(1, "", true);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (webViewUtil!=null)
        webViewUtil.onDestroy();
    }
}
