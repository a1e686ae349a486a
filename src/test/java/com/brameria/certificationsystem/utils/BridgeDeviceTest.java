package com.brameria.certificationsystem.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.security.rp.RPSDK;
import com.brameria.certificationsystem.AppTestBase;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.network.ApiUrl;
import com.brameria.certificationsystem.ui.activity.Main2Activity;
import com.brameria.certificationsystem.ui.activity.MainActivity;
import com.brameria.certificationsystem.ui.activity.SplashActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Jobs 13 (openbrowser jumptradecenterpid), 14 (saveImg, long press, SendToH5ImgResult),
 * 15 (FaceRecognition in WebViewUtil and ArtFragment) and 25 (zfbpay), with their branches.
 */
public class BridgeDeviceTest extends AppTestBase {

    /**
     * Seven bytes served as the image body. Saved files are compared with them byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private static final String FACE = "{\"info\":{\"name\":\"张三\",\"idCardNo\":\"110101199001011234\"}}";
    private static final String TRADE_URL = "https://trade.example/p/9";
    /**
     * Shared by both trade center tests: pid 9 and TRADE_URL, which the opened intent must carry
     * on.
     */
    private static final String OPEN = "{\"type\":\"jumptradecenterpid\",\"info\":{\"pid\":\"9\",\"url\":\"" + TRADE_URL + "\"}}";
    private static HttpServer images;
    private static String imageBase;

    private MainActivity main;
    private BridgeWebView web;

    @BeforeClass
    public static void serveImage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when imageBase is built.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            OutputStream body = exchange.getResponseBody();
            body.write(PNG);
            // The length sent in the headers equals the body written, and closing the exchange
            // ends the response.
            exchange.close();
        });
        images.start();
        imageBase = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopImages() {
        images.stop(0);
    }

    @After
    public void resetVerifyResult() {
        // AUDIT_NOT with "-1" puts back the unverified default that
        // faceRecognitionRefusedCameraUnverifiedAndRefusedResult relies on.
        RPSDK.setVerifyResultForTest(RPSDK.AUDIT.AUDIT_NOT, "-1");
    }

    /** MainActivity; its version check (server 1.0.1 > 1.0.0) shows the update dialog first. */
    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webview);
        // start() returns only once the update dialog is the latest dialog, so later dialog
        // lookups happen after it has appeared.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    private WebViewUtil webViewUtil() throws Exception {
        // Reads the private webViewUtil field by reflection, so renaming that field breaks these
        // tests.
        Field field = MainActivity.class.getDeclaredField("webViewUtil");
        field.setAccessible(true);
        return (WebViewUtil) field.get(main);
    }

    /** Feeds a page message to the bridge; returns the page's last URL before it. */
    private String call(String handler, String json) throws Exception {
        // String.valueOf turns a null URL (nothing loaded yet) into "null", so the equals check in
        // awaitSent still works.
        String before = String.valueOf(shadowOf(web).getLastLoadedUrl());
        ((WebViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web,
                "yy://call?handler=" + handler + "&data=" + URLEncoder.encode(json, "UTF-8"));
        return before;
    }

    /** Waits for a new app message to the page's handler and returns its data. */
    private JSONObject awaitSent(String before, String handler) throws Exception {
        // A reply counts only if the URL has changed since before and names the expected handler.
        // An unchanged URL means nothing has been sent yet.
        waitFor(() -> {
            String url = shadowOf(web).getLastLoadedUrl();
            return !before.equals(url) && url.contains("\"handlerName\":\"" + handler + "\"");
        });
        String url = shadowOf(web).getLastLoadedUrl();
        // The outer JSON sits between the parentheses, and its data field is a JSON string that is
        // parsed again.
        return new JSONObject(new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).getString("data"));
    }

    private static String info(String path, String key) throws Exception {
        // Reads one key from the info field of the last request made to path; info is sent as a
        // JSON string.
        return new JSONObject(SERVER.lastParams(path).get("info")).getString(key);
    }

    private static File savedPng() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the pictures directory does not exist. The first .png found is
        // returned, or null when there is none.
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".png")) {
                return file;
            }
        }
        return null;
    }

    @Test
    public void tradeCenterOpensOtherAppSplashWithFirstAppKey() throws Exception {
        start();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.art.gallery";
        // Once this package is installed, the bridge opens that app's splash screen instead of the
        // browser and passes pid and url on in FIRST_APP_KEY.
        shadowOf(main.getPackageManager()).installPackage(other);
        call("openbrowser", OPEN);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.art.gallery", "com.art.gallery.ui.activity.SplashActivity"), intent.getComponent());
        JSONObject key = new JSONObject(intent.getStringExtra("FIRST_APP_KEY"));
        assertEquals("openbyapp", key.getString("type"));
        assertEquals("9", key.getJSONObject("info").getString("pid"));
        assertEquals(TRADE_URL, key.getJSONObject("info").getString("url"));
        // For the app's own package, the open intent resolves to its own SplashActivity.
        assertEquals(new ComponentName(main, SplashActivity.class),
                WebViewUtil.getAppOpenIntentByPackageName(main, main.getPackageName()).getComponent());
    }

    @Test
    public void tradeCenterWithoutOtherAppOpensBrowser() throws Exception {
        start();
        // With the other app absent, the same message becomes an ACTION_VIEW of TRADE_URL, and the
        // package lookup returns null.
        call("openbrowser", OPEN);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(TRADE_URL), intent.getData());
        assertNull(WebViewUtil.getAppOpenIntentByPackageName(main, "com.art.gallery"));
    }

    @Test
    public void saveImgSavesImageAndResultGoesToPage() throws Exception {
        start();
        call("saveImg", "{\"info\":{\"url\":\"" + imageBase + "a.png\"}}");
        // saveImg asks for storage first; granting that request is what lets the download and save
        // go ahead.
        answerPermissions(main, true);
        waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(PNG, Files.readAllBytes(savedPng().toPath()));
        String before = String.valueOf(shadowOf(web).getLastLoadedUrl());
        // SendToH5ImgResult("1") is expected to reach the page as a saveImgResult message whose
        // info.result is "1".
        webViewUtil().SendToH5ImgResult("1");
        assertEquals("1", awaitSent(before, "saveImgResult").getJSONObject("info").getString("result"));
    }

    @Test
    public void longPressSavesOnlyImagesAndFailedDownloadToasts() throws Exception {
        start();
        // granted: no pending storage request whose early answer (1105) would save src again
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowWebView shadow = shadowOf(web);
        // A link hit (SRC_ANCHOR_TYPE) is not an image, so no save menu appears and the latest
        // dialog is still the update dialog.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, imageBase));
        shadow.getOnLongClickListener().onLongClick(web);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // An image hit on a path the server does not serve: the save fails, the failure toast
        // shows and no .png is written.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageBase + "missing.png"));
        shadow.getOnLongClickListener().onLongClick(web);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "保存图片");
        waitFor(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(savedPng());
        // An image inside a link (SRC_IMAGE_ANCHOR_TYPE) also counts as an image and saves the
        // served bytes.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, imageBase + "a.png"));
        shadow.getOnLongClickListener().onLongClick(web);
        clickItem((AlertDialog) ShadowDialog.getLatestDialog(), "保存图片");
        waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(PNG, Files.readAllBytes(savedPng().toPath()));
    }

    private static void clickItem(AlertDialog dialog, String label) {
        ListView list = dialog.getListView();
        // The save label must be the first menu item. The click passes position 0 on to the list's
        // item listener.
        assertEquals(label, list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Face verification passes: token asked for name and id, result asked for its bizId, bizId to the page. */
    private void assertFacePass(Activity activity) throws Exception {
        // AUDIT_PASS makes the flow go on to the verify-result request.
        RPSDK.setVerifyResultForTest(RPSDK.AUDIT.AUDIT_PASS, "1");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // call() returns the URL from before the call, so awaitSent only accepts a reply sent
        // after this call.
        String bizId = awaitSent(call("FaceRecognition", FACE), "FaceRecognitionResult").getJSONObject("info").getString("bizId");
        assertEquals("张三", info(ApiUrl.VERIFY_TOKEN, "name"));
        assertEquals("110101199001011234", info(ApiUrl.VERIFY_TOKEN, "idCardNo"));
        // The bizId sent to the page must be the one that was asked about in the verify-result
        // request.
        assertEquals(bizId, info(ApiUrl.VERIFY_RESULT, "bizId"));
    }

    @Test
    public void faceRecognitionInWebViewUtil() throws Exception {
        start();
        assertFacePass(main);
    }

    @Test
    public void faceRecognitionInArtFragment() throws Exception {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                new Intent().putExtra("init_position", 1)).setup().get();
        // Points web at ArtFragment's own WebView so call() and awaitSent() talk to that page.
        web = activity.getSupportFragmentManager().findFragmentByTag("ArtFragment").getView().findViewById(R.id.webview);
        assertFacePass(activity);
    }

    @Test
    public void faceRecognitionRefusedCameraUnverifiedAndRefusedResult() throws Exception {
        start();
        String before = call("FaceRecognition", FACE);
        // Refusing the camera shows the refusal toast and sends nothing, so the page's last URL
        // stays the same.
        answerPermissions(main, false);
        waitFor(() -> "您拒绝了该权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        // not verified (AUDIT_NOT): bizId to the page without asking the result
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String bizId = awaitSent(call("FaceRecognition", FACE), "FaceRecognitionResult").getJSONObject("info").getString("bizId");
        // Unverified: either no verify-result request was made at all, or the last one was for a
        // different bizId.
        assertFalse(SERVER.lastParams(ApiUrl.VERIFY_RESULT) != null && bizId.equals(info(ApiUrl.VERIFY_RESULT, "bizId")));
        // passed, but the server refuses the bizId: its message shows, the bizId still goes to the page
        RPSDK.setVerifyResultForTest(RPSDK.AUDIT.AUDIT_PASS, "1");
        // failNext makes the next verify-result request fail with this code and message. The
        // message must appear as a toast while the bizId still goes to the page.
        SERVER.failNext(ApiUrl.VERIFY_RESULT, "E20002", "认证记录不存在");
        bizId = awaitSent(call("FaceRecognition", FACE), "FaceRecognitionResult").getJSONObject("info").getString("bizId");
        assertEquals(bizId, info(ApiUrl.VERIFY_RESULT, "bizId"));
        assertEquals("认证记录不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zfbpayOrderGetsUnpaidAnswerParsedByPayResult() throws Exception {
        start();
        webViewUtil().zfbpay("biz_content=order-1");
        // zfbpay returns before its answer is logged, so this polls until the ZFBBACKDATA log
        // shows up.
        waitFor(() -> !ShadowLog.getLogsForTag("ZFBBACKDATA").isEmpty());
        assertEquals("==========>1", ShadowLog.getLogsForTag("ZFBBACKDATA").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("msp").get(0).msg.contains("resultStatus=6001"));
    }
}
