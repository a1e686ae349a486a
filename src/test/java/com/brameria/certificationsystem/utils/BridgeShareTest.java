/*
 * Robolectric tests of the WeChat profile, mini-program payment and share handlers reached through
 * the page bridge. They use helpers shared from BridgeUserTest (host, call, data, sent, activity)
 * and its PageLog shadow, set through @Config. Profile tests seed UMShareAPI's canned WeChat
 * profile, which is cleared after each test, and check what the page receives as h5wxinfo. The
 * payment test replays a WeChat response through the SDK's message channel into WXEntryActivity.
 * Share tests install platform packages, open the share dialog, and check which rows show and what
 * send intent a click starts. Storage is granted before appshare so the dialog opens without
 * waiting on a permission answer.
 */
package com.brameria.certificationsystem.utils;

import static com.brameria.certificationsystem.utils.BridgeUserTest.activity;
import static com.brameria.certificationsystem.utils.BridgeUserTest.call;
import static com.brameria.certificationsystem.utils.BridgeUserTest.data;
import static com.brameria.certificationsystem.utils.BridgeUserTest.host;
import static com.brameria.certificationsystem.utils.BridgeUserTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.brameria.certificationsystem.AppTestBase;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.bean.WeiXinBean;
import com.brameria.certificationsystem.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Jobs 10, 11 and 12 through MainActivity's bridge: the WeChat profile for the page (appwxinfo,
 * wxLogin), the mini-program payment (thirdpay wxminipay, thirdPayCallBack) and sharing (appshare).
 */
@Config(shadows = BridgeUserTest.PageLog.class)
public class BridgeShareTest extends AppTestBase {

    @After
    public void clearProfile() {
        // With a null profile the next test's appwxinfo call takes the refused path unless that
        // test sets a profile again.
        UMShareAPI.setPlatformProfileForTest(SHARE_MEDIA.WEIXIN, null);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // An installed package makes that share platform count as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** appshare with storage granted; the share popup it shows. */
    private static Dialog share(String type, String info) throws Exception {
        // Granting before the call means no permission request is left pending, unlike
        // refusedStorageOnlyToasts, which answers one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("appshare", "{\"type\":\"" + type + "\",\"info\":" + info + "}");
        return ShadowDialog.getLatestDialog();
    }

    private static int shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void wxProfileGoesToPageAsH5wxinfo() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("unionid", "u1");
        profile.put("openid", "o1");
        profile.put("iconurl", "http://img/a.png");
        profile.put("name", "Li");
        UMShareAPI.setPlatformProfileForTest(SHARE_MEDIA.WEIXIN, profile);
        host();
        call("appwxinfo", "{}");
        // Two keys are renamed on the way to the page, iconurl to avatar and name to userName,
        // while unionid and openid keep their names.
        JSONObject info = data("h5wxinfo").getJSONObject("info");
        assertEquals("u1", info.getString("unionid"));
        assertEquals("o1", info.getString("openid"));
        assertEquals("http://img/a.png", info.getString("avatar"));
        assertEquals("Li", info.getString("userName"));
        // The dialog shown during the request has been closed by the time the profile reaches the
        // page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WeiXinBean bean = new WeiXinBean();
        bean.setOpenid("o2");
        // wxLogin sends the bean's fields to the page as another h5wxinfo message.
        WebViewUtil.wxLogin(bean);
        assertEquals("o2", data("h5wxinfo").getJSONObject("info").getString("openid"));
    }

    @Test
    public void refusedWxProfileOnlyToasts() throws Exception {
        host();
        call("appwxinfo", "{}");
        // With no profile there is only the failure toast: no h5wxinfo message, and the dialog is
        // closed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
        assertNull(sent("h5wxinfo"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void miniPayOrderReachesThirdPayCallBack() throws Exception {
        host();
        call("thirdpay", "{\"type\":\"wxminipay\",\"info\":{\"payOrderNum\":\"P100\",\"miniId\":\"gh_1\",\"miniPath\":\"pages/pay\",\"miniType\":\"test\"}}");
        // WeChat's SDK took the request (and refused it: no WeChat app here)
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
        // WeChat answers with the mini program's app-parameter, through the SDK's own message channel
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // extMsg is expected back on the page as appparameter.
        resp.extMsg = "app1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "sendresp";
        args.bundle = bundle;
        // send starts an activity in the target package, and the intent it starts must resolve to
        // WXEntryActivity.
        assertTrue(MMessageActV2.send(activity, args));
        Intent fromWx = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), activity.getPackageManager().resolveActivity(fromWx, 0).activityInfo.name);
        // Setting up WXEntryActivity handles the response. It sends thirdpaycallback with the
        // payOrderNum from the earlier request, result "0" and the appparameter, then finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();
        JSONObject info = data("thirdpaycallback").getJSONObject("info");
        assertEquals("P100", info.getString("payordernum"));
        assertEquals("0", info.getString("result"));
        assertEquals("app1", info.getString("appparameter"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void imageShareShowsPlatformsAndSharesImage() throws Exception {
        install("com.tencent.mm");
        host();
        Dialog dialog = share("imageshare", "{\"shareimg\":\"http://img/s.png\",\"params\":{\"blockChainImgs\":\"http://img/b.png\"}}");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, shown(dialog, R.id.lin_wx));
        assertEquals(View.VISIBLE, shown(dialog, R.id.lin_qkl));
        assertEquals(View.GONE, shown(dialog, R.id.lin_bq));
        // The click closes the dialog and starts ACTION_SEND aimed at WeChat, with shareimg as the
        // stream.
        dialog.findViewById(R.id.lin_wx).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.tencent.mm", intent.getPackage());
        assertEquals("http://img/s.png", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void commonShareSharesWebPageOnlyToInstalledPlatform() throws Exception {
        install("com.tencent.mobileqq");
        host();
        // Both image lists are given, so both save rows show.
        Dialog dialog = share("commonappshare", "{\"sharetitle\":\"T\",\"sharedes\":\"D\",\"shareurl\":\"http://h5/p\",\"shareimg\":\"http://img/s.png\","
                + "\"params\":{\"blockChainImgs\":\"http://img/b.png\",\"copyRightImgs\":\"http://img/c.png\"}}");
        assertEquals(View.VISIBLE, shown(dialog, R.id.lin_qkl));
        assertEquals(View.VISIBLE, shown(dialog, R.id.lin_bq));
        dialog.findViewById(R.id.lin_qq).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", intent.getPackage());
        assertEquals("T", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description, a newline, then the share URL.
        assertEquals("D\nhttp://h5/p", intent.getStringExtra(Intent.EXTRA_TEXT));
        // That platform's package is not installed, so its click starts nothing.
        dialog.findViewById(R.id.lin_sina).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveButtonsSaveEachListedImage() throws Exception {
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // Every path gets the same seven-byte body, so each saved file can be recognised by
            // its length.
            exchange.sendResponseHeaders(200, 7);
            exchange.getResponseBody().write(new byte[]{1, 2, 3, 4, 5, 6, 7});
            exchange.close();
        });
        images.start();
        String at = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        try {
            host();
            Dialog dialog = share("imageshare", "{\"shareimg\":\"" + at + "s.png\",\"params\":{\"blockChainImgs\":\""
                    + at + "b1.png," + at + "b2.png\",\"copyRightImgs\":\"" + at + "c.jpg\"}}");
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            int toasts = ShadowToast.shownToastCount();
            dialog.findViewById(R.id.lin_qkl).performClick();
            dialog.findViewById(R.id.lin_bq).performClick();
            // The downloads finish off the main thread, one toast each, so this waits for three
            // more toasts than before.
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
            assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
            // Three files of exactly seven bytes means each listed image was saved once.
            assertEquals(3, pictures.listFiles(file -> file.length() == 7).length);
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void refusedStorageOnlyToasts() throws Exception {
        host();
        call("appshare", "{\"type\":\"imageshare\",\"info\":{\"shareimg\":\"http://img/s.png\"}}");
        // Refusing storage shows the refused_permission toast and never opens the ShareDialog.
        answerPermissions(activity, false);
        assertEquals(activity.getString(R.string.refused_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
