/*
 * Wraps the user API calls. Each request method builds a JSON info string, gets an Observable from
 * the Retrofit service and passes it to httpRequest. httpRequest shows a loading dialog, runs the
 * call on an IO thread and delivers the outcome on the main thread to consumerSucceefull or
 * consumerError, and both of these hide the dialog first. A request succeeds only when errorCode
 * equals SUCCESSFUL; any other code, or a thrown error, shows a toast and ends in onErrorListener.
 * A single loading dialog is kept in mLoading and reused across requests.
 */
package com.brameria.certificationsystem.manage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseDialog;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.network.RetrofitServiceManager;
import com.brameria.certificationsystem.network.UserApiService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ApiManager {

    private Context context;
    private UserApiService userApiService;
    private JSONObject info;
    /**
     * Created on the first showProgress and then reused; onDestroy and dismissProgress hide it but
     * never clear the field.
     */
    private BaseDialog mLoading;
    private String TAG = ApiManager.class.getName();

    private static ApiManager instance;
    /**
     * The errorCode value that consumerSucceefull treats as success.
     */
    public final String SUCCESSFUL = "000000";

    public ApiManager(Context context) {
        this.context = context;
        // RetrofitServiceManager.init must have run before this, or getInstance throws
        // InitException.
        userApiService = RetrofitServiceManager.getInstance().create(UserApiService.class);
    }

    public void diss() {
        instance = null;
    }

    /**
     * 获取VerifyToken
     *
     * @param listener
     */
    public void getVerifyToken(String idCardName, String idCardNo, OnSubscribeListener listener) {
        com.alibaba.fastjson.JSONObject info = getJSONObject();
        info.put("name", idCardName);
        info.put("idCardNo", idCardNo);
        // Both fields travel as one JSON string in the form field named info.
        httpRequest(userApiService.getVerifyToken(info.toJSONString()), listener);
    }

    /**
     * 获取配置
     *
     * @param listener
     */
    public void getConfig(OnSubscribeListener listener) {
        JSONObject jsonObject = new JSONObject();
        // An empty org.json object serializes to {}, so the info field carries an empty JSON
        // object.
        httpRequest(userApiService.getConfig(jsonObject.toString()), listener);
    }

    /**
     * 获取APP版本
     *
     * @param listener
     */
    public void getVersion(OnSubscribeListener listener) {
        JSONObject jsonObject = new JSONObject();
        httpRequest(userApiService.getAppVersion(jsonObject.toString()), listener);
    }


    /**
     * 获取认证结果
     *
     * @param listener
     */
    public void getVerifyResult(String verifyToken, OnSubscribeListener listener) {
        com.alibaba.fastjson.JSONObject info = getJSONObject();
        // The verifyToken argument is sent under the key bizId.
        info.put("bizId", verifyToken);
        httpRequest(userApiService.getVerifyResult(info.toJSONString()), listener);
    }

    public com.alibaba.fastjson.JSONObject getJSONObject() {
        return new com.alibaba.fastjson.JSONObject();
    }

    /**
     * 接口请求
     *
     * @param observable
     * @param listener
     */
    public void
    httpRequest(Observable observable, final OnSubscribeListener listener) {
        // Passing false makes the loading dialog non-cancelable.
        showProgress(false);
        // The call runs on the IO scheduler, and both consumers run on the main thread, which the
        // toasts and the dialog need.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        consumerSucceefull(baseResponse, listener);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        consumerError(throwable, listener);
                    }
                });
    }

    /**
     * 接口请求成功
     *
     * @param baseResponse
     * @param listener
     */
    public void consumerSucceefull(BaseResponse baseResponse, OnSubscribeListener listener) {
        // The dialog is hidden before any callback, whatever the outcome.
        dismissProgress();
        // errorCode must be non-null because equals is called on it. Example: "000000" goes to
        // onSucceedListener, while "E30001" or any other code shows msg as a long toast and then
        // calls onErrorListener.
        if (baseResponse.errorCode.equals(getSuccessfulCode())) {
            listener.onSucceedListener(baseResponse);
        } else if (baseResponse.errorCode.equals("E30001")) {
            Toast.makeText(context, baseResponse.msg, Toast.LENGTH_LONG).show();
            listener.onErrorListener();
        } else {
            Toast.makeText(context, baseResponse.msg, Toast.LENGTH_LONG).show();
            listener.onErrorListener();
        }
    }

    /**
     * 接口请求失败
     *
     * @param throwable
     * @param listener
     */
    public void consumerError(Throwable throwable, OnSubscribeListener listener) {
        dismissProgress();
        // A throwable without a message is shown by its type.
        String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        // Four known connection-failure substrings, such as "Unable to resolve host" from a failed
        // DNS lookup, all map to the same fixed network-error text. Any other message is shown as
        // it is.
        if (message.contains("Failed to connect to ")) {
            Toast.makeText(context, "网络链接错误，请检查网络", Toast.LENGTH_LONG).show();
        } else if (message.contains("HTTP 404 Not Found")) {
            Toast.makeText(context, "网络链接错误，请检查网络", Toast.LENGTH_LONG).show();
        } else if (message.contains("connect timed out")) {
            Toast.makeText(context, "网络链接错误，请检查网络", Toast.LENGTH_LONG).show();

        } else if (message.contains("Unable to resolve host")) {
            Toast.makeText(context, "网络链接错误，请检查网络", Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        // The listener is told after the toast, on every error path.
        listener.onErrorListener();
        Log.e(TAG, "consumerError: " + throwable.getMessage());
    }


    /**
     * Uses double-checked creation: the first call builds and shows the dialog under a class-wide
     * lock. Later calls reuse the dialog and show it only while the activity is not finishing,
     * which requires context to be an Activity.
     */
    public void showProgress(boolean cancle) {
        if (mLoading == null) {
            synchronized (ApiManager.class) {
                if (mLoading == null) {
                    mLoading = new BaseDialog.Builder(context)
                            .setContentView(R.layout.simple_loading_view)
                            .setCancelable(cancle)
                            .create();
                    mLoading.show();
                }
            }
        } else if (context != null && !((Activity) context).isFinishing()) {
            mLoading.show();
        }
    }

    /**
     * Dismisses the dialog without clearing mLoading, so the next showProgress reuses the same
     * dialog.
     */
    public void onDestroy() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    public void dismissProgress() {
        // Does nothing when no dialog exists yet or when it is already hidden.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }

    }

    public String getSuccessfulCode() {
        return SUCCESSFUL;
    }
}
