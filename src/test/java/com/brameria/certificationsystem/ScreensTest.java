/*
 * Covers three screens through Robolectric. WebActivity picks the agreement or privacy URL and its
 * title from the urlType extra. LoginActivity stores the chosen start position and opens
 * MainActivity. MainActivity loads the art page, sends bridge messages as javascript: URLs, offers
 * an update and forwards the launch key after a delay. ShadowPageLog lets several messages sent in
 * one step be checked in order, and tests using it must clear its list first.
 */
package com.brameria.certificationsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brameria.certificationsystem.ui.activity.DownAppActivity;
import com.brameria.certificationsystem.ui.activity.LoginActivity;
import com.brameria.certificationsystem.ui.activity.MainActivity;
import com.brameria.certificationsystem.ui.activity.WebActivity;
import com.brameria.certificationsystem.utils.WebViewUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 (WebActivity), 4 (LoginActivity) and 5 (MainActivity). */
public class ScreensTest extends AppTestBase {

    /** Keeps every URL a web view loads, as the app sends several messages to the page in one step. */
    @Implements(WebView.class)
    public static class ShadowPageLog extends ShadowWebView {
        /**
         * This list is static, so it outlives one view and one test.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Calling super keeps ShadowWebView's last-loaded URL in step with this log.
            super.loadUrl(url);
        }
    }

    /** The bridge message in a javascript: URL the app loads. */
    private static JSONObject message(String url) {
        // Takes the text between the first '(' and the last ')' and parses it:
        // javascript:f({"a":1}) gives {"a":1}.
        return JSON.parseObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    private static WebView webView(android.app.Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebActivity document(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void webActivityShowsAgreementOrPrivacyWithTitleAndLeftButtonCloses() {
        sp().setImgUrlPrefix("http://h/");
        sp().setServiceAgreement("service.html");
        sp().setSecretUrl("privacy.html");
        String[][] expected = {{"http://h/service.html", "用户协议"}, {"http://h/privacy.html", "隐私政策"}};
        // urlType 1 must show the user agreement and 2 the privacy policy, and the left button
        // must finish each screen.
        for (int urlType = 1; urlType <= 2; urlType++) {
            WebActivity web = document(new Intent().putExtra("urlType", urlType));
            assertEquals(expected[urlType - 1][0], shadowOf(webView(web)).getLastLoadedUrl());
            assertEquals(expected[urlType - 1][1], ((TextView) web.findViewById(R.id.title_text)).getText().toString());
            web.findViewById(R.id.left_btn).performClick();
            assertTrue(web.isFinishing());
        }
        // Without urlType no document URL loads; the last load is a javascript: URL, and the title
        // stays empty.
        WebActivity none = document(new Intent().putExtra("other", 1));
        assertTrue(shadowOf(webView(none)).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("", ((TextView) none.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void loginChoicesStorePositionAndOpenMainAndTwoQuickBacksClose() {
        // Position 1 taps tv_login and position 0 taps tv_attestation. Each must pass the position
        // as init_position, store it and finish the login screen; the default -1 makes a missing
        // extra fail.
        for (int position = 1; position >= 0; position--) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(position == 1 ? R.id.tv_login : R.id.tv_attestation).performClick();
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(position, main.getIntExtra("init_position", -1));
            assertEquals(position, sp().getInitPosition());
            assertTrue(login.isFinishing());
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The clock does not move between the two presses, so they count as quick: the first only
        // shows the hint, and the second finishes.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPageLog.class)
    public void mainLoadsArtSendsParametersOffersUpdateAndForwardsLaunchKeyAfterDelay() throws Exception {
        // Clears the URLs left in the log by any earlier test.
        ShadowPageLog.LOADED.clear();
        sp().setArtUrl("http://h/art");
        sp().setJumpAppTime("6");
        String key = "{\"type\":\"openbyapp\",\"info\":{\"pid\":\"9\"}}";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("FIRST_APP_KEY", key)).setup().get();
        WebView web = webView(main);
        assertEquals("http://h/art", shadowOf(web).getLastLoadedUrl());
        // The first load must be the base-parameter message, ahead of the later key message.
        JSONObject params = message(ShadowPageLog.LOADED.get(0));
        assertEquals("apptoh5", params.getString("handlerName"));
        assertEquals("appbaseparam", JSON.parseObject(params.getString("data")).getString("type"));
        assertFalse(sp().getIsFirstLogin());
        // The launch key reaches the page 6 s after the resume (the clock moved a little during setup).
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 5800 ms still falls before the 6 s mark even with the setup time; 300 ms more passes it,
        // and the key must arrive unchanged as the message data.
        looper.idleFor(Duration.ofMillis(5800));
        assertEquals("http://h/art", shadowOf(web).getLastLoadedUrl());
        looper.idleFor(Duration.ofMillis(300));
        JSONObject open = message(shadowOf(web).getLastLoadedUrl());
        assertEquals("apptoh5", open.getString("handlerName"));
        assertEquals(key, open.getString("data"));

        // The update offer follows the server's version answer, so the test waits for it; its
        // positive button must open DownAppActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DownAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((WebViewClient) shadowOf(web).getWebViewClient()).onPageStarted(web, "http://h/art", null);
        assertEquals("android", message(shadowOf(web).getLastLoadedUrl()).getString("data"));
    }

    @Test
    public void versionNotNewerShowsNoUpdateAndShortJumpTimeStillWaitsFiveSeconds() throws Exception {
        // Sets the installed versionName to 1.0.1, the version the server reports in
        // ApiManagerTest, so no update may be offered.
        shadowOf(MyApplication.getMyApplicationContext().getPackageManager())
                .getInternalMutablePackageInfo(MyApplication.getMyApplicationContext().getPackageName()).versionName = "1.0.1";
        sp().setArtUrl("http://h/art");
        // A jump time of 3 is below the 5 s floor: at 4800 ms nothing is sent yet, and by 5100 ms
        // the key message is.
        sp().setJumpAppTime("3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("FIRST_APP_KEY", "{}")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals("http://h/art", shadowOf(webView(main)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("{}", message(shadowOf(webView(main)).getLastLoadedUrl()).getString("data"));
        // Waits until the latest dialog has closed or an update dialog has appeared, then requires
        // the former; a null latest dialog would throw.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void storagePermissionAnswerSavesTheImageOrHints() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int denied = PackageManager.PERMISSION_DENIED;
        // With both storage permissions denied under request code 1105, the screen must only show
        // the hint.
        main.onRequestPermissionsResult(1105, storage, new int[]{denied, denied});
        assertEquals("请允许存储权限后再试", ShadowToast.getTextOfLatestToast());

        // Creates a three-byte temp file, and its file: URI goes into the static WebViewUtil.src
        // as the image the grant must save.
        File image = File.createTempFile("page", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        WebViewUtil.src = image.toURI().toString();
        int granted = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(1105, storage, new int[]{granted, granted});
        waitFor(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one three-byte file, a copy of the source, must land in the public Pictures
        // folder.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(3, saved[0].length());
        // Resets the static source so it cannot leak into later tests.
        WebViewUtil.src = "";
    }
}
