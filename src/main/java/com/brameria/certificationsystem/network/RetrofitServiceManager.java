/*
 * Holds the app's single Retrofit instance and its OkHttp client. init stores the Application and
 * sets hasInit, and getInstance then builds the instance lazily on first use through a holder
 * class. For that reason, init must be called before the first getInstance. The client uses
 * 60-second timeouts, the IPv4-first ApiDns and CommonUrlParamInterceptor, and it reads the base
 * URL once from UrlConstant.
 */
package com.brameria.certificationsystem.network;

import android.app.Application;
import android.content.Context;

import com.brameria.certificationsystem.constant.UrlConstant;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit管理类
 *
 */
public class RetrofitServiceManager {

    private static final String TAG = RetrofitServiceManager.class.getSimpleName();
    /**
     * 设置OkHttp的超时时间
     */
    private static final int DEFAULT_TIME_OUT = 60;
    /**
     * Read timeout in seconds, kept separate from the connect and write timeout.
     */
    private static final int DEFAULT_READ_TIME_OUT = 60;

    private Retrofit mRetrofit;
    /**
     * 是否已初始化
     */
    private static volatile boolean hasInit = false;
    private static Context mContext;


    public static synchronized void init(Application application) {
        mContext = application;
        hasInit = true;
    }


    /**
     * Runs once, inside SingletonHolder. mContext and the base URL are captured here, so later
     * init calls or build-setting changes do not alter the built client.
     */
    private RetrofitServiceManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.dns(new ApiDns());
        builder.addInterceptor(new CommonUrlParamInterceptor(mContext));

        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LenientGsonConverterFactory.create())
                .baseUrl(UrlConstant.getBaseUser())
                .build();
    }


    public void doHttpRequest(Observable observable, Observer subscriber) {
        // unsubscribeOn keeps disposal of the request on the IO scheduler rather than on the
        // disposing thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The JVM initializes this class only on the first getInstance, and exactly once even across
     * threads.
     */
    private static class SingletonHolder {
        private static final RetrofitServiceManager INSTANCE = new RetrofitServiceManager();
    }

    public static RetrofitServiceManager getInstance() {
        if (hasInit) {
            return SingletonHolder.INSTANCE;
        } else {
            throw new InitException("IGLIb::Init::Invoke init(Context) first");
        }
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    public static class InitException extends RuntimeException {
        public InitException(String detailMessage) {
            super(detailMessage);
        }
    }

}
