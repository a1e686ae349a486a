/*
 * Retrofit interface for the user API. Each method POSTs a form-encoded body to a path from
 * ApiUrl, with one field, info, holding a JSON string. Observable methods are consumed through
 * ApiManager.httpRequest, while Call methods return a call that the caller must execute or enqueue
 * itself. Responses arrive wrapped in BaseResponse, typed with a bean where the method declares
 * one; getVerifyResult and refreshToken leave it raw.
 */
package com.brameria.certificationsystem.network;

import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.AppVersionBean;
import com.brameria.certificationsystem.bean.ConfigBean;
import com.brameria.certificationsystem.bean.VerifyTokenBean;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Proxy instances come from RetrofitServiceManager.create, so these paths resolve against the base
 * URL chosen there.
 */
public interface UserApiService {
    /**
     * Form field name shared by every method.
     */
    String INFO = "info";

    /**
     * 获取Config
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.CONFIG)
    @FormUrlEncoded
    Observable<BaseResponse<ConfigBean>> getConfig(@Field(INFO) String info);

    /**
     * 获取Config
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.CONFIG)
    @FormUrlEncoded
    Observable<BaseResponse<ConfigBean>> getConfigSynchro2(@Field(INFO) String info);

    /**
     * 同步获取Config
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.CONFIG)
    @FormUrlEncoded
    Call<BaseResponse<ConfigBean>> getConfigSynchro(@Field(INFO) String info);

    /**
     * 获取APP升级版本
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.APP_VERSION)
    @FormUrlEncoded
    Observable<BaseResponse<AppVersionBean>> getAppVersion(@Field(INFO) String info);

    /**
     * 刷新Token
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.REFRESH_TOKEN)
    @FormUrlEncoded
    Call<BaseResponse> refreshToken(@Field(INFO) String info);

    /**
     * 获取VerifyToken
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.VERIFY_TOKEN)
    @FormUrlEncoded
    Observable<BaseResponse<VerifyTokenBean>> getVerifyToken(@Field(INFO) String info);

    /**
     * 获取认证结果
     *
     * @param info
     * @return
     */
    @POST(ApiUrl.VERIFY_RESULT)
    @FormUrlEncoded
    Observable<BaseResponse> getVerifyResult(@Field(INFO) String info);


}
