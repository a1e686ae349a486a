package com.brameria.certificationsystem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brameria.certificationsystem.AppTestBase;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.bean.ShowBarBean;
import com.brameria.certificationsystem.ui.activity.DownAppActivity;
import com.brameria.certificationsystem.ui.activity.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 8, 9 and 16 through MainActivity's bridge: the page's sign-in (h5user), its commands
 * (h5toapp) and the app's parameters to the page (apptoh5) with the authStatus the page answers.
 */
@Config(shadows = BridgeUserTest.PageLog.class)
public class BridgeUserTest extends AppTestBase {

    /**
     * Prefix of every message the bridge sends to the page; sent() cuts it off to reach the JSON.
     */
    static final String JS = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    /**
     * Set by host() and, in one test, replaced by a later screen; the static helpers read these
     * fields rather than taking the screen as an argument.
     */
    static MainActivity activity;
    static BridgeWebView web;
    /**
     * Tab bar states posted while this test is registered on EventBus, kept in posting order.
     */
    private final List<Boolean> bars = new ArrayList<>();

    /** Keeps every URL a WebView loads: the bridge's messages to the page are javascript: URLs. */
    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        /**
         * Static, so it outlives each WebView and collects across screens; host() clears it so
         * that only messages sent after setup are searched.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Logs the URL and still lets the shadow load it, so the shadow's own load tracking is
            // kept.
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    /** MainActivity with its bridge, after its version check's update dialog came and was closed. */
    static MainActivity host() throws Exception {
        // Clears CallUtils' static instance so this screen starts without one left over from an
        // earlier test.
        setStatic(CallUtils.class, "instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.webview);
        // The version check opens its dialog some time after setup, so the test waits for it
        // before closing it; later dialogs are then the ones the test causes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Drops the messages sent while the page was set up, so sent() finds only those the test
        // caused.
        PageLog.URLS.clear();
        return activity;
    }

    /** The page calls the handler with callbackId 7. */
    static void call(String handler, String json) throws Exception {
        ((WebViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web,
                "yy://call?handler=" + handler + "&callbackId=7&data=" + URLEncoder.encode(json, "UTF-8"));
    }

    /** The last message to the page for that handler, or the last answer to the page's call 7. */
    static JSONObject sent(String key) throws Exception {
        // Walks from the newest URL backwards, so the latest matching message wins; for example,
        // after two apptoh5 sends it returns the second.
        for (int i = PageLog.URLS.size() - 1; i >= 0; i--) {
            String url = PageLog.URLS.get(i);
            if (url.startsWith(JS)) {
                // The message is the text between the prefix and the URL's last two characters.
                JSONObject message = new JSONObject(url.substring(JS.length(), url.length() - 2));
                // Key "7" matches the answer to call(), whose callbackId is 7; any other key is
                // taken as a handler name.
                if (key.equals(message.optString("handlerName")) || key.equals(message.optString("responseId"))) {
                    return message;
                }
            }
        }
        // Null when nothing matched; data() and callers that chain getString on the result then
        // fail with a NullPointerException.
        return null;
    }

    static JSONObject data(String handler) throws Exception {
        return new JSONObject(sent(handler).getString("data"));
    }

    /**
     * Plays the page answering a message the app sent; callbackId must be the one the app put in
     * that message so the reply is matched to it.
     */
    private static void answer(String callbackId, String json) throws Exception {
        ((WebViewClient) shadowOf(web).getWebViewClient()).shouldOverrideUrlLoading(web,
                "yy://answer?responseId=" + callbackId + "&data=" + URLEncoder.encode(json, "UTF-8"));
    }

    private static void assertAnswered() throws Exception {
        // The app answers call 7 with info.alreadyfinish set to 1 once it has handled the command.
        assertEquals(1, new JSONObject(sent("7").getString("responseData")).getJSONObject("info").getInt("alreadyfinish"));
    }

    /** The back key as the view hands it to its key listener (Robolectric's WebView dispatches no keys). */
    private static boolean back() {
        // Reads the listener from View's private mListenerInfo holder, which is where
        // setOnKeyListener keeps it.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // Only the down event is sent; the returned flag tells whether the app consumed the key.
        return listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Subscribe
    public void onBar(ShowBarBean bean) {
        bars.add(bean.isShowBar());
    }

    @Test
    public void signInStoresUserAndSendsPageTheNewParams() throws Exception {
        host();
        // The page signs in with two tokens and a user whose uid is the number 5.
        call("h5user", "{\"info\":{\"accessToken\":\"at1\",\"refreshToken\":\"rt1\",\"userinfo\":{\"uid\":5,\"phone\":\"138\"}}}");
        assertTrue(sp().getLoginStatus());
        // Signing in sets the start tab position to 1, which the page then gets back as
        // tabbarindex "1".
        assertEquals(1, sp().getInitPosition());
        assertEquals("at1", sp().getToken());
        assertEquals("rt1", sp().getRefreshToken());
        assertEquals("138", sp().getUserInfo().getInfo().getUserinfo().getPhone());
        assertNotNull("the page got no new parameters", sent("apptoh5"));
        JSONObject info = data("apptoh5").getJSONObject("info");
        assertEquals("at1", info.getString("accessToken"));
        // uid goes back to the page as the string "5", even though the page sent a number.
        assertEquals("5", info.getString("uid"));
        assertEquals("1", info.getString("tabbarindex"));
    }

    @Test
    public void telephoneCallsOnlyAfterCallGrant() throws Exception {
        host();
        call("h5toapp", "{\"type\":\"telephone\",\"info\":{\"telephone\":\"10086\"}}");
        // the system asks the user; nothing is called or toasted before the answer
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A second started activity here would mean the call went out before the grant.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Granting now makes the app place the call it held back.
        answerPermissions(activity, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());

        // With the grant withdrawn, the app has to ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        call("h5toapp", "{\"type\":\"telephone\",\"info\":{\"telephone\":\"10086\"}}");
        // The refusal is given before the request is read; the request stays queued, and the only
        // other result is the toast.
        answerPermissions(activity, false);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您已经拒绝了该权限，可在设置中打开", ShadowToast.getTextOfLatestToast());

        // a later screen's page asks and calls from that screen
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // web must point at the new screen's view so that call() reaches this screen's bridge.
        web = activity.findViewById(R.id.webview);
        call("h5toapp", "{\"type\":\"telephone\",\"info\":{\"telephone\":\"10010\"}}");
        answerPermissions(activity, true);
        // The number from this screen's page, 10010, is dialled from this screen.
        assertEquals("tel:10010", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void changetabbarPostsBarStateAndAnswers() throws Exception {
        host();
        // Registered after host() so that only the bar states from these two calls are collected.
        EventBus.getDefault().register(this);
        call("h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":0}}");
        call("h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":1}}");
        // showtabbar 0 posts false and showtabbar 1 posts true, in call order.
        assertEquals("[false, true]", bars.toString());
        assertAnswered();
    }

    @Test
    public void logoutClearsUserAndAnswers() throws Exception {
        // A signed-in user with uid 5 is stored before the screen starts, so logout has something
        // to clear.
        sp().setLoginStatus(true);
        sp().setUserInfo("{\"info\":{\"userinfo\":{\"uid\":5}}}");
        host();
        call("h5toapp", "{\"type\":\"logout\"}");
        assertFalse(sp().getLoginStatus());
        // After logout the stored user reads uid 0, the default of an empty user.
        assertEquals(0, sp().getUserInfo().getInfo().getUserinfo().getUid());
        assertAnswered();
    }

    @Test
    public void updateversionDialogOpensDownApp() throws Exception {
        host();
        // updatecontent sits at the top level of the message beside type, not under info.
        call("h5toapp", "{\"type\":\"updateversion\",\"updatecontent\":\"新版本\"}");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本", dialog.getContentView().getText().toString());
        // The positive button opens DownAppActivity and closes the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DownAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void specialbackAnswersNextBackInsteadOfGoingBack() throws Exception {
        host();
        // Gives the view a page with a fragment and a back history, so an ordinary back press
        // would go back in it.
        web.loadUrl("about:blank#detail");
        shadowOf(web).setCanGoBack(true);
        call("h5toapp", "{\"type\":\"specialback\",\"info\":{\"page\":\"comparison5\"}}");
        // The first back press after specialback is consumed and answered instead of going back.
        assertTrue(back());
        // The answer reaches the page after onKey returns, so the test waits for it.
        waitFor(() -> sent("7") != null);
        assertAnswered();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // Clears the log so that the following null shows no second answer was sent.
        PageLog.URLS.clear();
        // specialback covers only one back press: the next one goes back in the view and sends
        // nothing.
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(sent("7"));
    }

    @Test
    public void paramsGoToPageAndAnsweredAuthStatusIsStored() throws Exception {
        // A signed-in user with uid 5 and authStatus 1 is stored before setup.
        sp().setLoginStatus(true);
        sp().setUserInfo("{\"info\":{\"userinfo\":{\"uid\":5,\"authStatus\":1}}}");
        host();
        // Type 2 with empty extra data sends the fixed addproduct message.
        WebViewUtil.sentToH5Param(2, "", true);
        assertEquals("{\"type\":\"addproduct\"}", sent("apptoh5").getString("data"));
        // Type 3 passes the given JSON to the page as it is, so its pid comes back unchanged.
        WebViewUtil.sentToH5Param(3, "{\"type\":\"openbyapp\",\"info\":{\"pid\":\"9\"}}", true);
        assertEquals("9", data("apptoh5").getJSONObject("info").getString("pid"));
        // Type 1 sends the base parameters built from the stored user, with a callbackId for the
        // page's reply.
        WebViewUtil.sentToH5Param(1, "", true);
        JSONObject message = sent("apptoh5");
        JSONObject data = new JSONObject(message.getString("data"));
        assertEquals("appbaseparam", data.getString("type"));
        assertEquals("5", data.getJSONObject("info").getString("uid"));
        assertEquals("android", data.getJSONObject("info").getString("os"));
        // The page's reply gives authStatus as the string "2"; it is stored as the int 2, and the
        // uid is left as it was.
        answer(message.getString("callbackId"), "{\"type\":\"appbaseparam\",\"info\":{\"authStatus\":\"2\"}}");
        assertEquals(2, sp().getUserInfo().getInfo().getUserinfo().getAuthStatus());
        assertEquals(5, sp().getUserInfo().getInfo().getUserinfo().getUid());
    }

    @Test
    public void emptyOrBrokenPageInputChangesNothing() throws Exception {
        host();
        // An empty sign-in leaves the user signed out with an empty token.
        call("h5user", "");
        assertFalse(sp().getLoginStatus());
        assertEquals("", sp().getToken());
        WebViewUtil.sentToH5Param(1, "", true);
        // A reply with no info leaves authStatus at its default of 0.
        answer(sent("apptoh5").getString("callbackId"), "{\"type\":\"appbaseparam\"}");
        assertEquals(0, sp().getUserInfo().getInfo().getUserinfo().getAuthStatus());
        web.loadUrl("about:blank#detail");
        // specialback names a page other than comparison5 here and no back history was set, so the
        // back key is not consumed and nothing is answered.
        call("h5toapp", "{\"type\":\"specialback\",\"info\":{\"page\":\"other\"}}");
        assertFalse(back());
        assertNull(sent("7"));
    }
}
