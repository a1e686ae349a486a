/*
 * Connects a JsBridge web view to native Android features. The constructor sets up the web
 * settings, page-load callbacks, back-key handling and long-press image saving, then registers
 * named bridge handlers that the page calls with JSON payloads: login data, tab bar and logout
 * commands, sharing, WeChat mini-program payment, opening another app, saving images and face
 * verification. Replies go back to the page either through the CallBackFunction handed to a
 * handler or through webView.callHandler using a handler name the page has registered. The web
 * view is kept in a static field, so the static entry points thirdPayCallBack, sentToH5Param and
 * wxLogin reach the view of the most recently constructed instance. The hosting Activity must
 * forward onActivityResult so that pending file-chooser callbacks are completed.
 */
package com.brameria.certificationsystem.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.security.rp.RPSDK;
import com.alipay.sdk.app.PayTask;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseDialog;
import com.brameria.certificationsystem.base.BaseJsonBean;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.LoginStatusBean;
import com.brameria.certificationsystem.bean.OpenbrowserBean;
import com.brameria.certificationsystem.bean.PayCallBackBean;
import com.brameria.certificationsystem.bean.SaveImgResult;
import com.brameria.certificationsystem.bean.ShareBean;
import com.brameria.certificationsystem.bean.ShareByAppBean;
import com.brameria.certificationsystem.bean.ShopContentBean;
import com.brameria.certificationsystem.bean.ShowBarBean;
import com.brameria.certificationsystem.bean.ToH5Bean;
import com.brameria.certificationsystem.bean.UserInfo;
import com.brameria.certificationsystem.bean.VerifyTokenBean;
import com.brameria.certificationsystem.bean.WeiXinBean;
import com.brameria.certificationsystem.constant.UrlConstant;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.ApiManager;
import com.brameria.certificationsystem.ui.activity.DownAppActivity;
import com.brameria.certificationsystem.utils.alipayutils.AuthResult;
import com.brameria.certificationsystem.utils.alipayutils.PayResult;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtil {

    /**
     * Comma-separated image URL lists read from the share "params" object. sharePop resets both to
     * null on every call, and the two save buttons in the share popup read them when tapped.
     */
    String blockChainImgs;
    String copyRightImgs;

    private String TAG = WebViewUtil.class.getSimpleName();
    /**
     * Static, so it outlives the instance. The thirdpay handler sets it from payOrderNum, and the
     * static thirdPayCallBack reads it later, so only the most recent order number is remembered.
     */
    static String orderid;
    /**
     * Holds the "type" of the latest thirdpay request, whatever that type is.
     */
    static String payway;

    /**
     * Values of Message.what that payHandler dispatches on. SDK_PAY_FLAG carries the Map returned
     * by payV2 in msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * A view that onPageFinished hides when no error was flagged for the page; nothing happens
     * while it is null.
     */
    private View inflate;
    /**
     * Static, so every instance and the static helpers share one view, and each new WebViewUtil
     * replaces it for all of them.
     */
    private static BridgeWebView webView;
    /**
     * Replaced by a new ShareDialog on each sharePop call; the click listeners cancel whichever
     * dialog is stored here at that moment.
     */
    ShareDialog dialog;

    /**
     * Created lazily by showProgress and reused afterwards; dismissProgress only hides it.
     */
    private BaseDialog mLoading;
    private String mUrl;

    /**
     * Set when the page sends h5toapp/specialback with page "comparison5". While it is true, the
     * back key answers that stored request instead of navigating the web history.
     */
    private boolean goTodetail=false;
    private final int H5_TO_DETAIL=144;
    /**
     * The CallBackFunction of the specialback request, kept so the page can be answered when the
     * user presses back.
     */
    private CallBackFunction goTodetailFunction;

    /**
     * Created in the constructor, so it runs on the constructing thread's looper; zfbpay's worker
     * thread posts Alipay results to it.
     */
    private final Handler payHandler;

    /**
     * Handles only H5_TO_DETAIL: it replies alreadyfinish to the stored specialback callback and
     * clears the flag, so the next back press walks the web history again. The stored function
     * itself stays set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == H5_TO_DETAIL) {
                if (goTodetailFunction != null) {
                    toH5CallBack(goTodetailFunction);
                    goTodetail = false;
                }
            }
        }
    };

    /**
     * Face-verification result pipeline. An AUDIT_PASS message first asks the server through
     * apiManager.getVerifyResult and then, on success or error, reposts the bizId as
     * VERIFY_RESULT_TO_H5. FAIL and NOT skip the server call and repost directly.
     * VERIFY_RESULT_TO_H5 is the only branch that talks to the page.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == VERIFY_RESULT_TO_H5) {//人脸识别结果回传h5
                String result = msg.getData().getString("result");
                // The page receives {"info":{"bizId":<bizId>}}. The audit outcome itself is not
                // included, only the bizId that the page can look up.
                JSONObject jsonObject = new JSONObject();
                JSONObject object = new JSONObject();

                try {
                    jsonObject.put("bizId", result);
                    object.put("info", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                webView.callHandler("FaceRecognitionResult", object.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("verifyTokenBean", "FaceRecognitionResult: " + data);
                    }
                });

            } else if (msg.what == Verify_Result_AUDIT_PASS) {//人脸识别结果校验
                // Final so that the asynchronous listener below can use it.
                final String bizId = msg.getData().getString("result");
                // Both outcomes forward the same bizId, so the page is notified whether or not the
                // server call succeeds. The progress dialog shown in getVerifyResult is dismissed
                // here.
                apiManager.getVerifyResult(bizId, new OnSubscribeListener() {

                    @Override
                    public void onSucceedListener(BaseResponse baseResponse) {
                        dismissProgress();
                        SendVerifyResultToH5(bizId);
                    }

                    @Override
                    public void onErrorListener() {
                        dismissProgress();

                        SendVerifyResultToH5(bizId);
                    }
                });

            } else if (msg.what == Verify_Result_AUDIT_FAIL) {//人脸识别结果
                // Failure and not-verified both skip the server check and go straight to the page
                // with the bizId.
                String result = msg.getData().getString("result");
                dismissProgress();

                SendVerifyResultToH5(result);
            } else if (msg.what == Verify_Result_AUDIT_NOT) {//人脸识别结果
                String result = msg.getData().getString("result");
                dismissProgress();

                SendVerifyResultToH5(result);

            }
        }
    };

    /**
     * Nanosecond timestamps used only to log page-load duration; both are reset to 0 after each
     * onPageFinished.
     */
    private long requestTime;
    private long endTime;
    /**
     * Reset to false in onPageStarted and read in onPageFinished to decide whether the error
     * overlay is hidden.
     */
    private boolean onReceivedError;

    /**
     * 微信分享图标
     */
    private Bitmap mSheraBitmap;

    // 分享平台
    public MyUMAuthListener myUMAuthListener;

    /**
     * Receives Umeng WeChat profile results started by the appwxinfo handler. Start shows the
     * loading dialog, and every other outcome dismisses it. Only success reaches the page; error
     * and cancel just show a toast.
     */
    UMAuthListener mAuthListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("onComplete", "onStart: ");
            showProgress(false);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Copies the four keys unionid, openid, iconurl and name into a WeiXinBean and ignores
            // any other key, then sends it as the data of a BaseJsonBean to the page's h5wxinfo
            // handler, the same handler wxLogin uses. A missing key simply leaves that field
            // unset.
            Log.e("onComplete", "onComplete: ");

            dismissProgress();
            WeiXinBean weiXinBean = new WeiXinBean();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Log.e("onComplete", "onComplete: key= " + entry.getKey());
                if (entry.getKey().equals("unionid")) {
                    weiXinBean.setUnionid(entry.getValue());

                } else if (entry.getKey().equals("openid")) {
                    weiXinBean.setOpenid(entry.getValue());

                } else if (entry.getKey().equals("iconurl")) {
                    weiXinBean.setAvatar(entry.getValue());

                } else if (entry.getKey().equals("name")) {
                    weiXinBean.setUserName(entry.getValue());

                }
            }

            BaseJsonBean baseJsonBean = new BaseJsonBean();
            baseJsonBean.setData(weiXinBean);

            Gson gson = new Gson();
            String jsonBean = gson.toJson(baseJsonBean);
            Log.e("jsonBean", "jsonBean: " + jsonBean);
            webView.callHandler("h5wxinfo", jsonBean, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissProgress();
            Toast.makeText(context, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissProgress();
            Toast.makeText(context, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    private Context context;

    /**
     * Requires an Activity as context, because many handlers, dialogs and permission requests cast
     * it to Activity. The static webView is assigned first because every handler and sentToH5Param
     * reach the view through that field. The closing sentToH5Param call therefore runs only after
     * all handlers are registered.
     */
    public WebViewUtil(Context context, BridgeWebView webView) {

        WebViewUtil.webView = webView;
        this.context = context;

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //设置Webview样式
        WebSettings webSettings = webView.getSettings();
        //设置 WebView 支持 JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置使用DOM存储
        webSettings.setDomStorageEnabled(true);
        //关闭缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置UA信息，可用于区分WEB页面是从APP端打开的
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "myApp");
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件。
        webSettings.setBuiltInZoomControls(true);
        // 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 设置支持地理定位
        webSettings.setGeolocationEnabled(true);
        //当前webview启用html5存储功能（主要是针对localStorage的），Android 4.4以前默认是开启状态，4.4之后改为自行设定
        webSettings.setDomStorageEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(true);    // 是否可访问本地文件，默认值 true,关闭后assert和resource相关路径访问有影响
        webSettings.setAllowFileAccessFromFileURLs(false); //是否允许通过file url加载的Javascript读取其他的本地文件,Android 4.1前默认允许,Android 4.1+默认禁止
        webSettings.setAllowUniversalAccessFromFileURLs(false);  // 是否允许通过file url加载的Javascript可以访问其他的源(包括http、https等源), Android 4.1前默认允许,Android 4.1+默认禁止

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webView.requestFocus();

        //扩大比例的缩放
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new MyWebChromeClient());

        // Handles bridge messages the page sends without naming a handler.
        webView.setDefaultHandler(new DefaultHandler());

        // setMixedContentMode exists only from API 21, so older versions keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Each override calls super first so that BridgeWebViewClient keeps its own bridge
        // handling for every page and URL.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Logs the elapsed time since onPageStarted, then clears both stamps so the next
                // load starts from zero.
                endTime = System.nanoTime();
                Log.e("", "time: " + (endTime - requestTime));
                endTime = 0;
                requestTime = 0;
                // Closes the loading dialog that onPageStarted opened.
                dismissProgress();

                Log.e("WebViewUtil", "onPageFinished: " + url + "  childCount:" + view.getChildCount());
                // The overlay stays visible only when onReceivedError is true for this load.
                if (!onReceivedError) {//隐藏网页无法显示图
                    if (inflate != null) {
                        inflate.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Starts a new load cycle by recording the start time, clearing the error flag and
                // showing a non-cancelable loading dialog.
                requestTime = System.nanoTime();
                onReceivedError = false;
                showProgress(false);
                Log.e("WebViewUtil", "onPageStarted: " + url);
                // Sends the plain string "android" to the page's default bridge handler on every
                // page start; the reply is ignored.
                webView.send("android", new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only logs; it does not touch the error flag or the overlay.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("WebViewUtil", "onReceivedError:  errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);

            }
        });


        // Captured once here and read on every back press to compare the current URL with the
        // stored tab-root URLs.
        final SpUtil sp = SpUtil.getInstance(MyApplication.getMyApplicationContext());

        // Back key handling, for the first ACTION_DOWN only. On the three stored root URLs it
        // returns false so the Activity handles back itself. Elsewhere, a pending specialback is
        // answered first; otherwise the web history goes back one step. With no history it also
        // returns false. For example, on a detail page after specialback, one press answers the
        // page and a second press goes back.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //此时返回的url,是已经跳转之后的url
                String url = webView.getUrl();
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//表示按返回键
                    // Repeat events from a held key are ignored and fall through to return false.
                    if (event.getRepeatCount() == 0) {//防止多次调用
                        // 屏蔽首页、查询、个人中心的返回按钮
                        if (!url.equals(sp.getArtUrl()) &&
                                !url.equals(sp.getQueryUrl()) &&
                                !url.equals(sp.getPersonCenterUrl())) {
                            Log.e("goTodetail", "goTodetail: " + goTodetail);
                            if (goTodetail) {
                                // Posted to handler instead of answered inline; the event is
                                // consumed now and the page is answered on the next looper pass.
                                Message message = new Message();
                                message.what = H5_TO_DETAIL;
                                handler.sendMessage(message);
                                return true;

                            } else if (webView.canGoBack()) {
                                webView.goBack();

                                return true;//表示我的Webview消费了这个事件
                            }
                        }

                    }
                }


                return false;//表示传递
            }


        });

        // Parses Alipay pay or auth results by msg.what; any other code is ignored.
        payHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.i("ZFBBACKDATA", "==========>" + msg.what);
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。


                        }

                        else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。

                        }
                        break;
                    }
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();

                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            // 获取alipay_open_id，调支付时作为参数extern_token 的value
                            // 传入，则支付账户为该授权账户

                        } else {
                            // 其他状态值则为授权失败

                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };


        // Login push from the page. The raw JSON is stored as user info, and login status, tab
        // position 1, access token and refresh token are written to SpUtil. A sticky
        // LoginStatusBean(true) is then posted, so EventBus subscribers that register later still
        // receive it. Empty data is ignored, and the page gets no reply.
        webView.registerHandler("h5user", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("h5user", "handler");
                if (!TextUtils.isEmpty(data)) {
                    // Parsed only to pull the two tokens out of info; the stored user info is the
                    // raw string, not this object.
                    UserInfo userInfo = com.alibaba.fastjson.JSONObject.parseObject(data, UserInfo.class);
                    SpUtil.getInstance(context).setUserInfo(data); // user
                    SpUtil.getInstance(context).setLoginStatus(true);
                    SpUtil.getInstance(context).setInitPosition(1);
                    SpUtil.getInstance(context).setToken(userInfo.getInfo().getAccessToken());
                    SpUtil.getInstance(context).setRefreshToken(userInfo.getInfo().getRefreshToken());

                    EventBus.getDefault().postSticky(new LoginStatusBean(true));

                }
            }
        });


        // Dispatches page commands on "type", e.g. {"type":"changetabbar","info":{"showtabbar":1}}
        // shows the native tab bar and replies alreadyfinish. Unknown types are ignored, and
        // malformed JSON or missing keys end in the JSONException catch with no reply.
        webView.registerHandler("h5toapp", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {


                Log.e("appconfigfunc", "handler: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    if (type.equals("telephone")) {
                        String info = jsonObject.getJSONObject("info").getString("telephone");
                        // Places the call through CallUtils with the number taken from
                        // info.telephone; the page gets no reply.
                        CallUtils.getInstance((Activity) context).call(info);


                    } else if (type.equals("changetabbar")) {

                        // Only the value 1 shows the bar; any other integer hides it.
                        int showtabbar = jsonObject.getJSONObject("info").getInt("showtabbar");
                        EventBus.getDefault().post(new ShowBarBean(showtabbar == 1));
                        toH5CallBack(function);
                    } else if (type.equals("logout")) {
                        // User data and login status are cleared before the page is answered, and
                        // the sticky event lets native screens update afterwards.
                        SpUtil sp = SpUtil.getInstance(MyApplication.getMyApplicationContext());
                        sp.clearUserInfo();
                        sp.setLoginStatus(false);
                        toH5CallBack(function);
                        EventBus.getDefault().postSticky(new LoginStatusBean(false));


                    } else if (type.equals("updateversion")) {
                        // Unlike the other types, the update text is read from the top level
                        // rather than from info.
                        String updateContent = jsonObject.getString("updatecontent");
                        new MaterialDialog.Builder(context)
                                .title("更新提醒")
                                .content(updateContent)
                                .positiveText("更新")
                                .negativeColor(context.getResources().getColor(R.color.grey1))
                                .positiveColor(context.getResources().getColor(R.color.blue))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        ActivitySkipUtil.skip(context, DownAppActivity.class);
                                        dialog.dismiss();
                                    }
                                })
                                .cancelable(false)
                                .canceledOnTouchOutside(false)
                                .show();

                    } else if (type.equals("specialback")) {
                        // Only page "comparison5" arms the back-key override; any other page is
                        // ignored, and its callback is never answered here.
                        String stringpage = jsonObject.getJSONObject("info").getString("page");
                        if (stringpage.equals("comparison5")) {
                            goTodetail = true;
                            goTodetailFunction = function;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // 获取微信信息
        webView.registerHandler("appwxinfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is ignored; the profile request runs asynchronously, and its result
                // reaches the page through mAuthListener.
                UMShareAPI.get(context).getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN, mAuthListener);


            }
        });
        //第三方支付
        webView.registerHandler("thirdpay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Every type is recorded in payway, but only "wxminipay" launches anything. Its
                // info object supplies payOrderNum, miniId, miniPath and miniType.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    payway = type;

                    Log.i("PAYDATA", "=========>" + "" + type);
                    Log.i("PAYDATA", "=========>" + "" + data);

                    if (type.equals("wxminipay")) {


                        JSONObject jsObject = jsonObject.getJSONObject("info");

                        // Kept in a field, while the order number goes to the static orderid that
                        // thirdPayCallBack reads later.
                        infoBean = JSON.parseObject(jsObject.toString(), ShopContentBean.InfoBean.class);

                        orderid = infoBean.getPayOrderNum();
                        String id = infoBean.getMiniId();
                        String miniPath = infoBean.getMiniPath();
                        String miniType = infoBean.getMiniType();
                        Log.i("GETMINIDATA", "----miniId--->" + id + "----miniPath--->" + miniPath + "----miniType--->" + miniType);

                        minipay(id, miniPath, miniType);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        //APP分享
        webView.registerHandler("appshare", new BridgeHandler() {

            @Override
            public void handler(final String data, CallBackFunction function) {
                Log.e("appshare", "handler: " + data);
                // Write-storage permission is requested before the share popup opens, because its
                // save buttons download images. Only a grant opens the popup; a denial that still
                // allows rationale does nothing, and a permanent denial shows a toast.
                RxPermissions rxPermissions = new RxPermissions((Activity) context);

                rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String type = jsonObject.getString("type");
                                // The info object goes to sharePop along with the top-level type
                                // that selects image or link sharing.
                                JSONObject jsonObejct = jsonObject.getJSONObject("info");

                                sharePop(jsonObejct, type);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {

                        } else {
                            ToastUtils.showShort(context.getResources().getString(R.string.refused_permission));
                        }

                    }
                });


            }
        });
        //打开浏览器
        webView.registerHandler("openbrowser", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only "jumptradecenterpid" is handled; info must be a JSON string holding pid
                    // and url.
                    String type = jsonObject.getString("type");

                    String info = jsonObject.getString("info");
                    if (type.equals("jumptradecenterpid")) {

                        OpenbrowserBean bean = JSON.parseObject(info, OpenbrowserBean.class);


                        String pid = bean.getPid();
                        String url = bean.getUrl();

                        String pakagename = "com.art.gallery";
                        // If the fixed external package is installed, its splash activity is
                        // started explicitly with the pid and url. Otherwise a toast is shown and
                        // the url opens through ACTION_VIEW.
                        if (checkAppInstalled(context, pakagename)){


                            ComponentName componentName = new ComponentName("com.art.gallery", "com.art.gallery.ui.activity.SplashActivity");
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();//启动另一个APP的传递参数的容器

                            ShareByAppBean shareByAppBean = new ShareByAppBean();
                            shareByAppBean.setType("openbyapp");
                            ShareByAppBean.InfoBean infoBean = new ShareByAppBean.InfoBean();
                            infoBean.setPagetype("prodetail");
                            infoBean.setPid(pid);
                            infoBean.setUrl(url);
                            shareByAppBean.setInfo(infoBean);


                            // The receiving app reads this extra as
                            // {"type":"openbyapp","info":{"pagetype":"prodetail","pid":...,"url":...}},
                            // serialized by fastjson.
                            bundle.putString("FIRST_APP_KEY", JSON.toJSONString(shareByAppBean));
                            intent.putExtras(bundle);
                            intent.setComponent(componentName);
                            context.startActivity(intent);
                        }else{
                            ToastUtils.showShort("不存在艺咚咚应用~");
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits and image links show the save dialog.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    final String imgUrl = hitTestResult.getExtra();
                    // Returning false lets the default long-press handling run as well. Cancelling
                    // the dialog runs ReOnCancelListener, which also completes any pending file
                    // chooser with null.
                    Log.e(TAG, "onLongClick: " + imgUrl);
                    final CharSequence[] items = new CharSequence[]{"保存图片"};
                    new AlertDialog.Builder(context).setOnCancelListener(new ReOnCancelListener()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                saveImage(imgUrl);
                            }
                        }
                    }).show();
                }
                return false;
            }
        });

        // Page-driven image save: the URL comes from info.url and goes through the same permission
        // check as a long-press save.
        webView.registerHandler("saveImg", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    JSONObject info = jsonObject.getJSONObject("info");
                    String url = info.getString("url");
                    Log.e("saveImg", "url: " + url);
                    saveImage(url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Must exist before FaceRecognition can fire, because getVerifyToken and the mHandler pass
        // branch both use it.
        apiManager = new ApiManager(context);
        //人脸识别
        webView.registerHandler("FaceRecognition", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("data", "FaceRecognition: " + data);
                // Starts the verification chain: server token, camera permission, native
                // verification, then mHandler messages that end at FaceRecognitionResult.
                getVerifyToken(data);

            }
        });

        // Pushes the base parameters (type 1) at once, which also refreshes the stored authStatus
        // from the page's reply.
        sentToH5Param(1, "", true);

    }


    /**
     * Finds the launcher activity of a package by scanning every ACTION_MAIN/CATEGORY_LAUNCHER
     * activity and taking the first one whose package matches. Returns null when the package has
     * no launcher entry, otherwise the same intent with that component and the NEW_TASK and
     * RESET_TASK flags.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        //获取所有可以启动的Activity
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
        String className = null;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo ri = apps.get(i);
            if (ri.activityInfo.packageName.equals(packageName)) {
                className = ri.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        ComponentName componentName = new ComponentName(packageName, className);
        mainIntent.setComponent(componentName);
        return mainIntent;
    }
    /**
     * Linear scan of all installed packages for an exact name match. A null or empty name returns
     * false before the PackageManager is queried.
     */
    private boolean checkAppInstalled(Context context, String pkgName){
        if (pkgName == null || pkgName.isEmpty()){
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo !=null && !pinfo.isEmpty()){
            for(int i=0;i<pinfo.size();i++){
                if(pkgName.equals(pinfo.get(i).packageName)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Builds and shows the share popup. The save options appear only for image lists present in
     * params. Platform buttons get listeners only for "imageshare" and "commonappshare"; for any
     * other type the QQ, WeChat and Sina buttons do nothing.
     */
    public void sharePop(JSONObject jsonObejct, String type) {
        // 不带params时不沿用上次分享的图片
        blockChainImgs = null;
        copyRightImgs = null;
        try {
            String params = jsonObejct.getString("params");
            // getString throws when "params" is absent, so the catch leaves both lists null and
            // both save options hidden, instead of reusing the previous share's images.
            if (params != null) {
                ShareBean shareBean = JSON.parseObject(params, ShareBean.class);

                blockChainImgs = shareBean.getBlockChainImgs();
                copyRightImgs = shareBean.getCopyRightImgs();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("AASSDDEEDDE", "获取到的TYPE值=====>" + type);
        Log.i("AASSDDEEDDE", "获取到的TYPE值=====>" + jsonObejct);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);


        RelativeLayout re = view.findViewById(R.id.re);
        RelativeLayout re_cancel = view.findViewById(R.id.re_cancel);


        LinearLayout lin_wx = view.findViewById(R.id.lin_wx);
        LinearLayout lin_qq = view.findViewById(R.id.lin_qq);
        LinearLayout lin_sina = view.findViewById(R.id.lin_sina);
        LinearLayout lin_qkl = view.findViewById(R.id.lin_qkl);
        LinearLayout lin_bq = view.findViewById(R.id.lin_bq);

        LinearLayout lin_null = view.findViewById(R.id.lin_null);
        if (copyRightImgs != null) {
            lin_bq.setVisibility(View.VISIBLE);
        } else {
            lin_bq.setVisibility(View.GONE);
        }
        if (blockChainImgs != null) {
            lin_qkl.setVisibility(View.VISIBLE);
        } else {
            lin_qkl.setVisibility(View.GONE);
        }


        if (copyRightImgs != null && blockChainImgs != null) {

        } else {
            lin_null.setVisibility(View.VISIBLE);

        }

        // A fresh dialog is cancelled and then shown, and both the background area and the cancel
        // button close it.
        dialog = new ShareDialog((Activity) context, view);
        dialog.cancel();
        dialog.show();

        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        re_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });


        if (type.equals("imageshare")) {
            try {
                // The same image also serves as its own thumbnail. A missing shareimg throws, so
                // none of the three platform buttons get a listener.
                final String shareimg = jsonObejct.getString("shareimg");
                UMImage thumb = new UMImage(context, shareimg);
                final UMImage image = new UMImage(context, shareimg);
                image.setThumb(thumb);


                lin_qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(image).setPlatform(SHARE_MEDIA.QQ)//传入平台
                                .setCallback(mShareListener)//回调监听器
                                .share();

                    }
                });
                lin_wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                                .setCallback(mShareListener)//回调监听器
                                .share();
                    }
                });
                lin_sina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(image).setPlatform(SHARE_MEDIA.SINA)//传入平台
                                .setCallback(mShareListener)//回调监听器
                                .share();
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (type.equals("commonappshare")) {
            try {


                // Link share: title, description and thumbnail are attached to a UMWeb for the
                // URL. Any missing field skips all three platform listeners.
                String sharetitle = jsonObejct.getString("sharetitle");


                String sharedes = jsonObejct.getString("sharedes");
                String shareurl = jsonObejct.getString("shareurl");
                String shareimg = jsonObejct.getString("shareimg");
                final UMImage thumb = new UMImage(context, shareimg);
                final UMWeb web = new UMWeb(shareurl);
                web.setTitle(sharetitle);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(sharedes);//描述


                lin_sina.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(web).setPlatform(SHARE_MEDIA.SINA)//传入平台
                                .setCallback(mShareListener)//回调监听器
                                .share();

                    }
                });


                lin_wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(mShareListener)
                                .share();

                    }
                });

                lin_qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        new ShareAction((Activity) context).withMedia(web).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(mShareListener).share();

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        //保存区块链
        lin_qkl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockChainImgs != null) {
                    // Each comma-separated entry is saved separately, e.g. "a.jpg,b.jpg" calls
                    // saveImage twice. Entries are not trimmed.
                    String[] split = blockChainImgs.split(",");


                    for (int i = 0; i < split.length; i++) {
                        Log.i("AASSDDEEDDE", "----->" + split[i]);
                        saveImage(split[i]);
                    }
                } else {
                    ToastUtils.showShort("数据为空~");
                }


            }
        });

        //保存版权
        lin_bq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AASSDDEEDDE", "点击事件");
                if (copyRightImgs != null) {

                    // Same splitting as the blockchain list; each call overwrites the static src,
                    // so only the last URL remains there.
                    String[] split = copyRightImgs.split(",");


                    for (int i = 0; i < split.length; i++) {
                        Log.i("AASSDDEEDDE", "----->" + split[i]);

                        saveImage(split[i]);
                    }


                } else {
                    ToastUtils.showShort("数据为空~");
                }


            }
        });


    }

    /**
     * Only drives the loading dialog: shown on start and dismissed on result, error or cancel. The
     * page is never told the share outcome.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showProgress(false);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            dismissProgress();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            dismissProgress();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dismissProgress();
        }
    };

    /**
     * 储存图片
     */
    public static String src = "";//图片地址
    /**
     * The two permissions requested together when saveImage finds write access missing, using
     * REQUEST_PERMISSION_CODE as the request code.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int REQUEST_PERMISSION_CODE = 1105;

    /**
     * Stores the URL in the static src and then downloads through DonwloadSaveImg. Above API 21
     * (strictly greater, so 21 itself skips the check), missing write permission triggers a
     * permission request instead, and no download starts on that call. src keeps only the last URL
     * passed in.
     */
    public void saveImage(String str) {

        src = str;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            } else {
                DonwloadSaveImg.donwloadImg(context, src);
            }
        } else {

            DonwloadSaveImg.donwloadImg(context, src);
        }


    }

    /**
     * 第三方支付回应函数
     */
    public void minipay(String id, String miniPath, String miniType) {
        // Launches a WeChat mini program: miniId becomes the target userName and miniPath the page
        // path. miniType "test" or "preview" picks that build; "release" or any other value falls
        // back to the release build.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = miniPath;

        if (miniType.equals("test")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;

        } else if (miniType.equals("preview")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else if (miniType.equals("release")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        } else {

            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }

        mWxApi.sendReq(req);

    }

    /**
     * 阿里支付
     */
    public void zfbpay(final String orderInfo) {

        // payV2 returns only when the payment flow ends, so it runs on a new thread. Its result
        // Map is posted to payHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 第三方支付回调
     */
    private ShopContentBean.InfoBean infoBean;

    /**
     * Static, so any caller can report a payment result to the page. It uses the order number from
     * the latest thirdpay request together with the given app and result strings. The bean is
     * turned into JSON with Gson and parsed again so that "info" is nested as an object rather
     * than as a string.
     */
    public static void thirdPayCallBack(String app, String result) {

        JSONObject object = new JSONObject();

        PayCallBackBean payCallBackBean = new PayCallBackBean();
        payCallBackBean.setPayordernum(orderid);

        payCallBackBean.setResult(result);
        payCallBackBean.setAppparameter(app);


        Log.i("ASSXSXDSSDURL", "====>" + JSON.toJSONString(payCallBackBean));

        try {

            object.put("info", new JSONObject(new Gson().toJson(payCallBackBean)));
            webView.callHandler("thirdpaycallback", object.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e("mWebView", "thirdpaycallback--->-->: " + data);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 通知h5操作已完成
     *
     * @param function
     */
    public void toH5CallBack(CallBackFunction function) {
        // The reply is a BaseJsonBean whose data is an AlreadyfinishBean with alreadyfinish 1;
        // changetabbar, logout and the specialback back press all use it.
        BaseJsonBean baseJsonBean = new BaseJsonBean();
        AlreadyfinishBean alreadyfinishBean = new AlreadyfinishBean();
        alreadyfinishBean.setAlreadyfinish(1);
        baseJsonBean.setData(alreadyfinishBean);

        Log.e("objectBaseJsonBean", "handler: " + new Gson().toJson(baseJsonBean));

        function.onCallBack(new Gson().toJson(baseJsonBean));


    }

    /**
     * Non-static inner class; Gson serializes its one int field as the data payload of the reply.
     */
    public class AlreadyfinishBean {
        private int alreadyfinish;

        public int getAlreadyfinish() {
            return alreadyfinish;
        }

        public void setAlreadyfinish(int alreadyfinish) {
            this.alreadyfinish = alreadyfinish;
        }
    }

    /**
     * 保存区块链图片回调
     *
     * @param result
     */

    public void SendToH5ImgResult(String result) {


        // Wraps the result string in SaveImgResult as BaseJsonBean data and sends it to the page's
        // saveImgResult handler; the page's reply is only logged.
        BaseJsonBean baseJsonBean = new BaseJsonBean();
        SaveImgResult saveImgResult = new SaveImgResult();
        saveImgResult.setResult(result);
        baseJsonBean.setData(saveImgResult);

        Gson gson = new Gson();

        String jsonBean = gson.toJson(baseJsonBean);

        Log.e("jsonBean", "info: " + jsonBean);


        webView.callHandler("saveImgResult", jsonBean, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("data", "saveImgResult: " + data);
            }
        });
    }


    /**
     * Builds the apptoh5 payload by type. Type 1 sends base app and user parameters, type 2 sends
     * only "addproduct", and type 3 forwards appParameter unchanged. Any other type leaves the
     * payload null. With isExecutetion false nothing is sent. The reply is expected to carry
     * info.authStatus, which is written back into the stored user info.
     */
    public static void sentToH5Param(final int type, String appParameter, boolean isExecutetion) {

        Log.i("AZSXDEDWE", "进入了方法");

        SpUtil sp = SpUtil.getInstance(MyApplication.getMyApplicationContext());

        ToH5Bean toH5Bean = new ToH5Bean();
        String beanJson = null;
        if (type == 1) {

            toH5Bean.setType("appbaseparam");
            ToH5Bean.InfoBean info = new ToH5Bean.InfoBean();
            info.setAccessToken(sp.getToken());
            info.setRefreshToken(sp.getRefreshToken());
            // uid is null when logged out, while phone below becomes "" when no user info is
            // stored.
            info.setUid(sp.getLoginStatus() ? "" +  sp.getUserInfo().getInfo().getUserinfo().getUid() : null);
            info.setPhone(sp.getUserInfo() == null ? "" : "" + sp.getUserInfo().getInfo().getUserinfo().getPhone());
            info.setUser_type("2");
            info.setApp_id(sp.getLoginStatus() ? "" + sp.getUserInfo().getInfo().getUserinfo().getAid() : null);
            // This overwrites the value set just above, so app_id always comes from
            // UrlConstant.getAppId().
            info.setApp_id(UrlConstant.getAppId());
            info.setApp_key(UrlConstant.getAppKey());
            info.setOs("android");
            info.setOs_version(Build.VERSION.RELEASE);
            info.setDevicetype(Build.BRAND);
            info.setApp_version(MyApplication.getAppVersionName());
            info.setClient_flag("03");
            info.setConfig_version(sp.getConfigVersion());
            // Sent as a string; h5user sets the stored position to 1 on login.
            info.setTabbarindex(sp.getInitPosition() + "");

            toH5Bean.setInfo(info);
            beanJson = new Gson().toJson(toH5Bean);
            Log.e("WebViewUtil", "上送参数: " + toH5Bean.getType());
        } else if (type == 2) {
            // No info object is set, so only the type is sent.
            toH5Bean.setType("addproduct");
            beanJson = new Gson().toJson(toH5Bean);
        } else if (type == 3) {
            toH5Bean.setType("openbyapp");
            // The ToH5Bean type is set but not used; the caller's string is sent exactly as given.
            beanJson = appParameter;

        }


        if (isExecutetion) {
            webView.callHandler("apptoh5", beanJson, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e("data", "apptoh5: " + data);
                    // Shows the outer type argument; the inner variable below shadows it only
                    // after this line.
                    ToastUtils.showShort("type值为：" + type + "");
                    try {
                        JSONObject mobileJsonObject = new JSONObject(data);
                        JSONObject info = mobileJsonObject.getJSONObject("info");
                        String type = mobileJsonObject.getString("type");


                        String authStatus = info.getString("authStatus");
                        Log.i("AZSXDEDWE", "type值为：" + type);
                        SpUtil sp = SpUtil.getInstance(MyApplication.getMyApplicationContext());

                        UserInfo userInfo = sp.getUserInfo();
                        // The stored user is updated only when user info and its userinfo section
                        // both exist; authStatus must be an integer string.
                        if (userInfo != null && userInfo.getInfo().getUserinfo() != null) {
                            userInfo.getInfo().getUserinfo().setAuthStatus(Integer.parseInt(authStatus));
                            sp.setUserInfo(new Gson().toJson(userInfo));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Sends an already built WeiXinBean to the same h5wxinfo handler that mAuthListener uses, so
     * the page receives both kinds of login data in the same shape.
     */
    public static void wxLogin(WeiXinBean bean) {


        BaseJsonBean<WeiXinBean> responseBaseBean = new BaseJsonBean<WeiXinBean>();

        responseBaseBean.setData(bean);

        Gson gson = new Gson();
        String jsonBean = gson.toJson(responseBaseBean);
        Log.e("jsonBean", "jsonBean: " + jsonBean);

        webView.callHandler("h5wxinfo", jsonBean, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

    }

    /**
     * Remembers the URL and loads it.
     */
    private void loadUrl(String mUrl) {

        this.mUrl = mUrl;
        webView.loadUrl(mUrl);

    }

    /**
     * First call builds the dialog, holding a lock on the class so two racing callers cannot both
     * create one, and shows it. Later calls show the existing dialog unless the Activity is
     * finishing. The cancelable flag applies only when the dialog is first created; later values
     * of shown are ignored.
     */
    public void showProgress(boolean shown) {

        if (mLoading == null) {

            synchronized (WebViewUtil.class) {
                // 加载逻辑
                if (mLoading == null) {
                    mLoading = new BaseDialog.Builder(context).setContentView(R.layout.simple_loading_view).setCancelable(shown).create();
                    mLoading.show();
                }
            }

        } else {
            if (!(context == null || ((Activity) context).isFinishing())) {
                mLoading.show();
            }

        }

    }

    /**
     * Safe to call repeatedly; a dialog that is not showing is left alone.
     */
    public void dismissProgress() {

        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }

    }

    /**
     * Closes the loading dialog so it does not outlive the Activity; the web view and its handlers
     * are left as they are.
     */
    public void onDestroy() {

        dismissProgress();

    }

    /**
     * Creating the Builder already builds the WebViewUtil, including handler registration and the
     * first apptoh5 push. loadUrl can be chained afterwards, and create or createWeiXin returns
     * that same instance after storing its listener.
     */
    public static class Builder {
        public WebViewUtil getWebViewUtil() {
            return webViewUtil;
        }

        private WebViewUtil webViewUtil;

        public Builder(Context context, BridgeWebView webView) {
            webViewUtil = new WebViewUtil(context, webView);
        }

        public Builder loadUrl(String url) {

            webViewUtil.loadUrl(url);
            return this;

        }
        /**
         * Stores the finish listener; nothing else changes.
         */
        public WebViewUtil create(OnWebViewFinish onWebViewFinish) {

            webViewUtil.onWebViewFinish = onWebViewFinish;
            return webViewUtil;

        }

        /**
         * Stores the WeChat auth listener and returns the already configured instance.
         */
        public WebViewUtil createWeiXin(MyUMAuthListener myUMAuthListener) {

            webViewUtil.myUMAuthListener = myUMAuthListener;
            return webViewUtil;

        }


    }

    private ApiManager apiManager;
    /**
     * Message codes for mHandler; the values only need to differ from one another.
     */
    private final static int VERIFY_RESULT_TO_H5 = 546;
    private final static int Verify_Result_AUDIT_PASS = 2193;
    private final static int Verify_Result_AUDIT_FAIL = 2194;
    private final static int Verify_Result_AUDIT_NOT = 2195;


    /**
     * Reads info.name and info.idCardNo and asks the server for a verification token. On success
     * the returned bizId and token start native verification. On a server error or malformed JSON
     * the chain stops, and the page gets no answer.
     */
    private void getVerifyToken(String data) {

        try {

            JSONObject jsonObject = new JSONObject(data);
            JSONObject info = jsonObject.getJSONObject("info");
            String name = info.getString("name");
            String idCardNo = info.getString("idCardNo");

            apiManager.getVerifyToken(name, idCardNo, new OnSubscribeListener() {
                @Override
                public void onSucceedListener(BaseResponse baseResponse) {
                    // The response data is cast to VerifyTokenBean, so the server call must return
                    // that type.
                    VerifyTokenBean verifyTokenBean = (VerifyTokenBean) baseResponse.data;
                    String bizId = verifyTokenBean.getBizId();
                    Log.e("verifyTokenBean", "onSucceedListener");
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
     * Camera permission is required before native verification; either kind of denial only shows a
     * toast, and the flow ends there.
     */
    private void startVerifyByNative(final String verifyToken, final String bizId) {

        RxPermissions rxPermissions = new RxPermissions((Activity) context);

        rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    getVerifyResult(verifyToken, bizId);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.showShort("您拒绝了该权限");

                } else {
                    ToastUtils.showShort("您拒绝了该权限");

                }


            }
        });


    }

    /**
     * Shows the loading dialog, which the mHandler branches dismiss. It then maps the native audit
     * result to a message code that carries the bizId: pass to the server-check branch, fail or
     * any other outcome to the direct branches.
     */
    private void getVerifyResult(final String verifyToken, final String bizId) {
        showProgress(false);
        RPSDK.startVerifyByNative(verifyToken, context, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s) {
                Log.e("verifyTokenBean", "audit: " + audit + "   code:" + s);
                // Example: AUDIT_PASS for bizId "b1" goes to the pass branch, then to
                // getVerifyResult on the server, then to VERIFY_RESULT_TO_H5, and the page finally
                // receives {"info":{"bizId":"b1"}}.
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    Message message = new Message();
                    message.what = Verify_Result_AUDIT_PASS;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", bizId);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    //认证通过
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    Message message = new Message();
                    message.what = Verify_Result_AUDIT_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", bizId);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    //认证不通过

                } else {
                    Message message = new Message();
                    message.what = Verify_Result_AUDIT_NOT;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", bizId);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    //未认证（通常是中途退出


                }

            }
        });
    }

    private void SendVerifyResultToH5(String result) {
        // Routed through mHandler rather than calling the page directly, so callHandler always
        // runs on mHandler's thread.
        Message message = new Message();
        message.what = VERIFY_RESULT_TO_H5;
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Callback hook stored by createWeiXin or setMyUMAuthListener; it has the same signature as
     * UMAuthListener.onComplete.
     */
    public interface MyUMAuthListener {
        void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);
    }

    public void setMyUMAuthListener(MyUMAuthListener myUMAuthListener) {
        this.myUMAuthListener = myUMAuthListener;
    }

    /**
     * Callback type stored by Builder.create.
     */
    public interface OnWebViewFinish {
        void onfinish(String url);
    }

    public OnWebViewFinish onWebViewFinish;

    /**
     * 上传文件
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-chooser callbacks, one for the legacy path and one for API 21 and above. Each
     * is completed with a value or null, by onActivityResult or cancleChooseFileDialog, and then
     * cleared.
     */
    private ValueCallback<Uri[]> mUploadMessagesAboveL;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_CHOOSE = 2;
    /**
     * Set just before the camera starts and read back when its result arrives, since the photo is
     * written to this URI.
     */
    private Uri cameraUri;

    /**
     * Routes both file-chooser entry points to selectImage.
     */
    private class MyWebChromeClient extends WebChromeClient {

        // android 4.1+  调用,隐藏的方法
        // 以下方法不可以改动它们的命名
        public void openFileChooser(ValueCallback<Uri> uploadFile, String AcceptType) {

            Log.e(TAG, "openFileChooser");
            // On the legacy path, a new request is ignored while one is pending.
            if (mUploadMessage != null) return;

            mUploadMessage = uploadFile;
            selectImage();
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, "");
        }

        // For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // On the newer path, any older pending callback is answered with null before being
            // replaced. Returning true tells WebView the app handles the chooser.
            if (mUploadMessagesAboveL != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
            }
            mUploadMessagesAboveL = filePathCallback;
            selectImage();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String AcceptType, String capture) {
            openFileChooser(uploadFile, AcceptType);
        }
    }

    private void selectImage() {
        // Without mounted external storage the pending callback is cancelled at once, so the page
        // is not left waiting.
        if (!FileUtils.checkSDcard(context)) {
            cancleChooseFileDialog();
            return;
        }
        // Item index 0 opens the camera and index 1 the gallery. Dismissing the dialog cancels the
        // pending chooser through ReOnCancelListener.
        final CharSequence[] items = new CharSequence[]{"拍照", "图库"};
        new AlertDialog.Builder(context).setOnCancelListener(new ReOnCancelListener()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCarcme();
                        break;
                    case 1:
                        chosePicture();
                        break;
                }
            }
        }).show();
    }

    private void chosePicture() {
        // Wrapped in a chooser so the user can pick the gallery app; the result comes back under
        // REQUEST_CHOOSE.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // "android.intent.action.GET_CONTENT"
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        ((Activity) context).startActivityForResult(wrapperIntent, REQUEST_CHOOSE);
    }

    /**
     * Used only on the legacy path. It accepts the picked URI when its MIME type is image/png or
     * image/jpeg, or when its path ends in .png, .PNG, .jpg or .JPG. For example, a content URI of
     * type image/jpeg passes, while "photo.jpeg" with an unknown type returns null and shows a
     * toast. A null intent returns null.
     */
    private Uri afterChosePic(Intent intent) {
        Uri imageUri = null;
        if (null != intent) {
            String fileString = intent.getData().getPath();
            // 图库给出的content地址没有扩展名，按其类型判断
            String type = context.getContentResolver().getType(intent.getData());
            if ("image/png".equals(type) || "image/jpeg".equals(type) || fileString != null && (fileString.endsWith(".png") || fileString.endsWith(".PNG")
                    || fileString.endsWith(".jpg") || fileString.endsWith(".JPG"))) {
                imageUri = intent.getData();
            } else {
                Toast.makeText(context, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            }
        }
        return imageUri;
    }

    private void openCarcme() {

        final RxPermissions rxPermissions = new RxPermissions((Activity) context);
        rxPermissions.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Each capture gets a new timestamped file under BigMoney/Images on external
                    // storage.
                    String mCapturePath = Environment.getExternalStorageDirectory().getPath() +
                            "/BigMoney/Images/" + System.currentTimeMillis() + ".jpg";

                    final File vFile = new File(mCapturePath);
                    // A missing file gets its parent folders created, and an existing file of the
                    // same name is deleted first.
                    if (!vFile.exists()) {
                        File vDirPath = vFile.getParentFile();
                        vDirPath.mkdirs();
                    } else {
                        vFile.delete();
                    }


                    // Write permission is requested only after camera permission is granted. Any
                    // denial at either step cancels the pending chooser, so the page always gets
                    // an answer.
                    rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission aPermission) throws Exception {
                            if (aPermission.granted) {
                                vFile.getParentFile().mkdirs();
                                // The authority must match a FileProvider declared in the
                                // manifest, or getUriForFile throws.
                                cameraUri = FileProvider.getUriForFile(context, "com.brameria.certificationsystem.fileProvider", vFile);
                                i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                ((Activity) context).startActivityForResult(i, REQUEST_CAMERA);
                            } else if (aPermission.shouldShowRequestPermissionRationale) {
                                ToastUtils.showShort("您拒绝了该权限");
                                cancleChooseFileDialog();
                            } else {
                                ToastUtils.showShort("您拒绝了该权限");
                                cancleChooseFileDialog();
                            }
                        }
                    });


                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.showShort("您拒绝了该权限");
                    cancleChooseFileDialog();

                } else {
                    ToastUtils.showShort("您拒绝了该权限");
                    cancleChooseFileDialog();

                }


            }
        });


    }

    /**
     * 弹窗取消时同时取消文件选择
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing either the save-image or the camera/gallery dialog also completes any
            // pending file chooser with null.
            cancleChooseFileDialog();
        }
    }

    /**
     * The Activity must forward its results here. The newer callback is handled first, then the
     * legacy one. A legacy result is null unless the request code matches and the result is
     * RESULT_OK. The callback is cleared after use so the next chooser request is accepted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //5.0以上使用mUploadMessagesAboveL回调函数
        if (mUploadMessagesAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        }

        //5.0以下使用mUploadMessage回调函数
        if (mUploadMessage == null) return;
        Uri imageUri = null;
        if (requestCode == REQUEST_CAMERA) {
            imageUri = (resultCode == Activity.RESULT_OK) ? cameraUri : null;
        }
        if (requestCode == REQUEST_CHOOSE) {
            imageUri = (resultCode == Activity.RESULT_OK) ? afterChosePic(intent) : null;
        }

        mUploadMessage.onReceiveValue(imageUri);
        mUploadMessage = null;
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        // A cancelled capture or pick leaves results null, which tells the page that nothing was
        // chosen.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{cameraUri};
        }

        if (requestCode == REQUEST_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The gallery result is taken as the intent's data string with no format check,
                // unlike afterChosePic on the legacy path.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

        }
        mUploadMessagesAboveL.onReceiveValue(results);
        mUploadMessagesAboveL = null;
    }

    /**
     * Answers every pending chooser callback with null and clears it; does nothing when none is
     * pending.
     */
    public void cancleChooseFileDialog() {
        if (mUploadMessagesAboveL != null) {
            mUploadMessagesAboveL.onReceiveValue(null);
            mUploadMessagesAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

    }

    public static class FileUtils {
        //检查SD卡是否可用
        public static boolean checkSDcard(Context context) {
            // Shows a toast when external storage is not mounted, so callers can just return.
            boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!flag) {
                Toast.makeText(context, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            }
            return flag;
        }
    }


    public void onResume() {
        // Closes a loading dialog left open while the Activity was in the background, such as one
        // from a share or authorization started from this screen.
        dismissProgress();

    }

}
