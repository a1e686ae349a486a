/*
 * The start: runs the app under Robolectric against the stand-in server and prints its first screen.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameria.certificationsystem.network.ApiUrl;
import com.brameria.certificationsystem.ui.activity.SplashActivity;
import com.brameria.certificationsystem.utils.SpUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * 启动应用：启动替身服务端并设置baseUrl，再如系统一样（MyApplication，然后以MAIN/LAUNCHER启动SplashActivity）
 * 在Robolectric中启动应用，主线程消息跑到画面稳定后打印画面内容。
 * 运行：mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static StandInServer standInServer;

    /**
     * 在创建应用之前启动服务端并设置baseUrl
     */
    @BeforeClass
    public static void startServer() throws IOException {
        standInServer = StandInServer.start();
        System.setProperty("baseUrl", standInServer.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        standInServer.stop();
        System.clearProperty("baseUrl");
    }

    @Test
    public void start() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        SpUtil spUtil = SpUtil.getInstance(activity);
        // 配置在io线程上请求：主线程消息循环跑到配置到达，最多约5秒
        for (int i = 0; i < 50 && TextUtils.isEmpty(spUtil.getImgUrlPrefix()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("服务端: " + standInServer.baseUrl());
        System.out.println("配置请求参数: " + standInServer.lastParams(ApiUrl.CONFIG));
        System.out.println("界面: " + activity.getClass().getName() + (activity.isFinishing() ? " (已关闭)" : ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            System.out.println("对话框: 无");
        } else {
            System.out.println("对话框: " + dialog.getClass().getName() + (dialog.isShowing() ? " (显示中)" : " (已关闭)"));
            printTexts(dialog.getWindow().getDecorView());
        }
        System.out.println("imgUrlPrefix: " + spUtil.getImgUrlPrefix());
        System.out.println("serviceAgreement: " + spUtil.getServiceAgreement() + " -> 用户协议 " + spUtil.getImgUrlPrefix() + spUtil.getServiceAgreement());
        System.out.println("secretUrl: " + spUtil.getSecretUrl() + " -> 隐私政策 " + spUtil.getImgUrlPrefix() + spUtil.getSecretUrl());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("下一个界面: " + (next == null ? "无" : next.getComponent().getClassName()));
    }

    /**
     * 打印视图树中每个TextView的文字
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
