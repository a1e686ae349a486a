/*
 * Drives ApiManager against the shared SERVER. Successful calls must reach the success callback
 * with parsed data and carry signed parameters plus token headers. A server error code or an
 * IOException must reach the error callback and show a toast. Answers arrive off the main thread,
 * so each call is followed by waitFor, which runs the main looper until the Answer records an
 * outcome.
 */
package com.brameria.certificationsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.brameria.certificationsystem.base.BaseResponse;
import com.brameria.certificationsystem.bean.AppVersionBean;
import com.brameria.certificationsystem.bean.ConfigBean;
import com.brameria.certificationsystem.bean.VerifyTokenBean;
import com.brameria.certificationsystem.constant.UrlConstant;
import com.brameria.certificationsystem.interfaces.OnSubscribeListener;
import com.brameria.certificationsystem.manage.ApiManager;
import com.brameria.certificationsystem.network.ApiUrl;
import com.brameria.certificationsystem.ui.activity.LoginActivity;
import com.brameria.certificationsystem.utils.CrcUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;

/** Job 7: ApiManager's server calls, what they carry and where their answers go. */
public class ApiManagerTest extends AppTestBase {

    /** Records which of the two callbacks an answer reached. */
    private static class Answer<T> implements OnSubscribeListener<T> {
        /**
         * This stays null unless onSucceedListener ran; done() counts either field as an outcome.
         */
        BaseResponse<T> succeeded;
        boolean failed;

        @Override
        public void onSucceedListener(BaseResponse<T> baseResponse) {
            succeeded = baseResponse;
        }

        @Override
        public void onErrorListener() {
            failed = true;
        }

        boolean done() {
            return succeeded != null || failed;
        }
    }

    private static ApiManager apiManager() {
        return new ApiManager(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    @Test
    public void requestsCarrySignedParametersAndTokensAndSuccessReachesTheListener() throws Exception {
        // Tokens are stored before any call, so every request below must send them as headers.
        sp().setToken("access-1");
        sp().setRefreshToken("refresh-1");
        ApiManager api = apiManager();
        Answer<ConfigBean> config = new Answer<>();
        Answer<AppVersionBean> version = new Answer<>();
        Answer<VerifyTokenBean> token = new Answer<>();
        api.getConfig(config);
        api.getVersion(version);
        api.getVerifyToken("张三", "110101199001010011", token);
        // The three calls run together and may finish in any order, so the wait covers all of
        // them.
        waitFor(() -> config.done() && version.done() && token.done());
        Answer<Object> result = new Answer<>();
        // This needs the verify-token answer first, because its bizId is the input here; a failed
        // token call would leave succeeded null and throw.
        api.getVerifyResult(token.succeeded.data.getBizId(), result);
        waitFor(result::done);
        assertEquals("1", config.succeeded.data.getConfigVersion());
        assertEquals("1.0.1", version.succeeded.data.getVersion().getNum());
        assertNotNull(result.succeeded);
        for (String path : new String[]{ApiUrl.CONFIG, ApiUrl.APP_VERSION, ApiUrl.VERIFY_TOKEN, ApiUrl.VERIFY_RESULT}) {
            Map<String, String> sent = SERVER.lastParams(path);
            // The endpoint path serves as the assertion message. The sign must equal the
            // upper-case MD5 of "timestamp=<timestamp>&<app key>", recomputed from the timestamp
            // that same request carried.
            assertEquals(path, CrcUtil.MD5("timestamp=" + sent.get("timestamp") + "&" + UrlConstant.getAppKey()).toUpperCase(), sent.get("sign"));
            assertEquals(UrlConstant.getAppId(), sent.get("app_id"));
            // auth travels as a JSON string among the parameters, and its os field must read
            // android.
            assertEquals("android", JSON.parseObject(sent.get("auth")).getString("os"));
            assertEquals("access-1", SERVER.lastHeader(path, "accessToken"));
            assertEquals("refresh-1", SERVER.lastHeader(path, "refreshToken"));
        }
    }

    @Test
    public void errorCodeAndNetworkFailureToastAndReachTheErrorListener() throws Exception {
        ApiManager api = apiManager();
        // Makes the next CONFIG reply carry this error code and message; the message must become
        // the toast text.
        SERVER.failNext(ApiUrl.CONFIG, "E10002", "服务繁忙");
        Answer<ConfigBean> refused = new Answer<>();
        api.getConfig(refused);
        waitFor(refused::done);
        assertTrue(refused.failed);
        assertNull(refused.succeeded);
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        // The latest dialog must exist, since a null would throw here, and it must be closed once
        // the refusal is handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Answer<ConfigBean> offline = new Answer<>();
        // Calls the error path directly: an IOException whose message names a failed connection
        // must map to the fixed network hint.
        api.consumerError(new IOException("Failed to connect to /127.0.0.1:1"), offline);
        assertTrue(offline.failed);
        assertEquals("网络链接错误，请检查网络", ShadowToast.getTextOfLatestToast());

        Answer<ConfigBean> silent = new Answer<>();
        api.consumerError(new IOException(), silent);
        assertTrue(silent.failed);
        // With no message, the toast shows the exception's toString(), which is only the class
        // name.
        assertEquals("java.io.IOException", ShadowToast.getTextOfLatestToast());
    }
}
