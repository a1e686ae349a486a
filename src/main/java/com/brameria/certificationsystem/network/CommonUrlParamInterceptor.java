/*
 * Rewrites every outgoing request by adding timestamp, auth, sign and app_id query parameters and
 * accessToken and refreshToken headers. It then logs the request, the response body and the
 * round-trip time. The auth parameter is a JSON object that setAuth builds from the saved user
 * info, device build data and the app version. The sign is the uppercased MD5 of the timestamp
 * joined to the app key, so client and server must agree on that exact string. Responses are
 * returned unchanged after logging.
 */
package com.brameria.certificationsystem.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.bean.UserInfo;
import com.brameria.certificationsystem.constant.UrlConstant;
import com.brameria.certificationsystem.utils.CrcUtil;
import com.brameria.certificationsystem.utils.DateUtil;
import com.brameria.certificationsystem.utils.SpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * 添加公共参数以及打印接口请求
 */
public class CommonUrlParamInterceptor implements Interceptor {

    private Context context;
    private boolean isExpire;
    private String newToken;
    private Request newRequest;
    /**
     * Holds the last object built by setAuth and is replaced on each call.
     */
    private JSONObject authObject;


    public CommonUrlParamInterceptor(Context context) {
        this.context = context;
    }


    /**
     * Synchronized because interceptors run on OkHttp worker threads and this method replaces the
     * shared authObject field.
     */
    public synchronized JSONObject setAuth() {
        SpUtil spUtil = SpUtil.getInstance(context);
        // Each level of this chain is dereferenced without a null check, so the saved user info
        // must contain both info and userinfo.
        UserInfo.InfoBean.UserinfoBean userinfo = spUtil.getUserInfo().getInfo().getUserinfo();
        authObject = new JSONObject();
        // A uid of 0 is sent as an empty string; any other uid is sent as a number.
        authObject.put("uid", userinfo.getUid() == 0 ? "" : userinfo.getUid());

        authObject.put("phone", userinfo.getPhone());
        authObject.put("user_type", "2");
        authObject.put("visitor_code", "8080");
        authObject.put("imei", "");
        authObject.put("os", "android");
        authObject.put("os_version", Build.VERSION.RELEASE);
        authObject.put("devicetype", Build.BRAND);
        authObject.put("app_version", MyApplication.getAppVersionName());
        authObject.put("client_flag", "03");
        // A null or empty saved config version is sent as an empty string.
        authObject.put("config_version", TextUtils.isEmpty(spUtil.getConfigVersion()) ? "" : spUtil.getConfigVersion());
        return authObject;
    }

    /**
     * 添加timestamp、auth、sign、app_id参数及token请求头，并打印请求与响应
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.e("Time", "intercept: 首先发起时间" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis())));
        SpUtil spUtil = SpUtil.getInstance(context);
        String timeStamp = DateUtil.getCurrentDateNearBy();
        // 获取签名
        String sign = "timestamp=" + timeStamp + "&" + UrlConstant.getAppKey();
        // 根据签名获取md5加密数据
        try {
            // If hashing throws, the stack trace is printed and the plain string is sent as sign.
            // Example: timestamp T and key K give the input "timestamp=T&K".
            sign = CrcUtil.MD5(sign).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Request originalRequest = chain.request();
        HttpUrl.Builder authorizedUrlBuilder = originalRequest.url()
                .newBuilder();

        // addQueryParameter appends, so a request that already carries any of these names ends up
        // with both values.
        authorizedUrlBuilder
                .addQueryParameter("timestamp", timeStamp)
                .addQueryParameter("auth", setAuth().toJSONString())
                .addQueryParameter("sign", sign)
                .addQueryParameter("app_id", UrlConstant.getAppId());

        HttpUrl url = authorizedUrlBuilder.build();

        // A null or empty access token is sent as an empty header, while the refresh token is
        // added exactly as SpUtil returns it.
        Request request = originalRequest.newBuilder().url(url)
                .addHeader("accessToken", TextUtils.isEmpty(spUtil.getToken()) ? "" : spUtil.getToken())
                .addHeader("refreshToken", spUtil.getRefreshToken())
                .build();
        Log.e("ParamInterceptor", "url:" + request.url() + "   method:" + request.method() + "    request-body:" + request.body());
        Log.e("Time", "intercept: 发起时间" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis())));
        long requestTime = System.nanoTime();
        Log.e("Time", "requestTime: " + requestTime);
        // The timing brackets only chain.proceed, so the logged duration covers the network round
        // trip plus any later interceptors.
        Response response = chain.proceed(request);
        long responeseTime = System.nanoTime();
        // peekBody copies at most 1 MiB without consuming the body, so Retrofit's converter can
        // still read it; longer bodies are logged truncated.
        ResponseBody body = response.peekBody(1024 * 1024);
        // Elapsed nanoseconds divided by 1e6 give milliseconds to one decimal place, so 2,500,000
        // ns logs as 2.5ms.
        log(String.format(Locale.CHINA, "接收响应: [%s] %n" +
                        "返回json:【%s】 %.1fms%n%s",
                response.request().url(),
                body.string(),
                (responeseTime - requestTime) / 1e6d,
                response.headers()));
        Log.e("Time", "responeseTime: " + responeseTime);
        Log.e("Time", "intercept: 接收响应时间" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(System.currentTimeMillis())));
        return response;
    }

    /**
     * All logging uses Log.e with the class as the prefix.
     */
    public void log(String msg) {
        Log.e("intercept", getClass() + ":\n" + msg);
    }


    private synchronized Response getNewConfig(Chain chain, String config_version, String signString) throws JSONException, IOException {
        authObject.put("config_version", config_version);
        Request originalRequest = chain.request();
        HttpUrl.Builder authorizedUrlBuilder = originalRequest.url()
                .newBuilder();

        authorizedUrlBuilder
                .addQueryParameter("channelflag", "01")
                .addQueryParameter("timestamp", DateUtil.getCurrentDateNearBy())
                .addQueryParameter("auth", authObject.toString())
                .addQueryParameter("sign", signString)
                .addQueryParameter("app_id", "YOUR_DEBUG_APP_ID");

        HttpUrl url = authorizedUrlBuilder.build();


        Request request = originalRequest.newBuilder().url(url)
                .addHeader("accessToken", "")
                .addHeader("refreshToken", "")
                .build();
        Response response = chain.proceed(request);
        long startTime = System.nanoTime();

        ResponseBody body = response.peekBody(1024 * 1024);
        long endTime = System.nanoTime();
        log(String.format(Locale.CHINA, "接收响应: [%s] %n" +
                        "返回json:【%s】 %.1fms%n%s",
                response.request().url(),
                body.string(),
                (endTime - startTime) / 1e6d,
                response.headers()));
        return response;
    }


}
