/*
 * Runs SplashActivity against the shared SERVER. A first launch must store the fetched config and
 * show an agreement dialog whose two links open WebActivity. LoginActivity must open only after
 * agreement, while disagreeing exits the process. Later launches go straight to LoginActivity or
 * MainActivity, even when the splash is hidden before the config arrives or the config call fails.
 */
package com.brameria.certificationsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brameria.certificationsystem.network.ApiUrl;
import com.brameria.certificationsystem.ui.activity.LoginActivity;
import com.brameria.certificationsystem.ui.activity.MainActivity;
import com.brameria.certificationsystem.ui.activity.SplashActivity;
import com.brameria.certificationsystem.ui.activity.WebActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Jobs 1 (first launch: agreement dialog) and 2 (later launch) through SplashActivity. */
public class SplashActivityTest extends AppTestBase {

    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The screen the splash opens once the config has come, checking that the splash closes. */
    private static Intent opened(SplashActivity splash, Class<?> target) throws Exception {
        // peekNextStartedActivity waits without using up the intent, and getNextStartedActivity
        // then takes it, so each call of opened expects a new start.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return intent;
    }

    @Test
    public void firstLaunchAsksAgreementLinksOpenDocumentsAndAgreeOpensLogin() throws Exception {
        SplashActivity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A non-empty agreement name shows that the config has been stored.
        waitFor(() -> !sp().getServiceAgreement().isEmpty());
        assertTrue(sp().getImgUrlPrefix().endsWith("/static/"));
        assertEquals("agreement/privacy.html", sp().getSecretUrl());
        // The art URL must stay empty while the agreement is unanswered.
        assertEquals("", sp().getArtUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_content_sever);
        Spanned spanned = (Spanned) text.getText();
        // The two clickable spans, in text order, must cover the titles and open WebActivity with
        // urlType 1 and 2.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            Intent document = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), document.getComponent().getClassName());
            assertEquals(i + 1, document.getIntExtra("urlType", 0));
        }
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(sp().getIsFirstCome());
        assertFalse(dialog.isShowing());
        opened(splash, LoginActivity.class);
        // The art URL is stored only after agreeing.
        assertTrue(sp().getArtUrl().endsWith("/h5/art/index.html"));
    }

    @Test
    public void disagreeKeepsTheFlagAndClosesTheApp() throws Exception {
        SplashActivity splash = launch(null);
        waitFor(() -> !sp().getServiceAgreement().isEmpty());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing and restoring this manager still work;
        // checkExit throws, so System.exit surfaces as an exception instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(sp().getIsFirstCome());
        // The splash must already be finishing, so finish has to run before the exit call.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchStoresConfigThenOpensMainWithExtrasLoginOrMainWithPosition() throws Exception {
        sp().setIsFirstCome(false);
        // With FIRST_APP_KEY the splash must pass the key on to MainActivity after storing the
        // config version and jump time.
        Intent main = opened(launch(new Intent().putExtra("FIRST_APP_KEY", "k")), MainActivity.class);
        assertEquals("k", main.getStringExtra("FIRST_APP_KEY"));
        assertEquals("1", sp().getConfigVersion());
        assertEquals("6", sp().getJumpAppTime());

        // With the default flags LoginActivity opens; once first login is over and the user is
        // logged in, MainActivity opens with stored position 1.
        opened(launch(null), LoginActivity.class);
        sp().setIsFirstLogin(false);
        sp().setLoginStatus(true);
        opened(launch(null), MainActivity.class);
        assertEquals(1, sp().getInitPosition());
    }

    @Test
    public void returningUserLeavesTheSplashWhenHiddenBeforeTheConfigOrWhenItFails() throws Exception {
        sp().setIsFirstCome(false);
        sp().setIsFirstLogin(false);
        // A TestScheduler replaces the io scheduler, so the config request waits until the
        // activity is paused and stopped; triggerActions then runs it.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ActivityController<SplashActivity> hidden;
        try {
            hidden = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
            io.triggerActions();
        } finally {
            // Reset in finally so later launches use the real io scheduler.
            RxJavaPlugins.reset();
        }
        opened(hidden.get(), MainActivity.class);

        // A refused config call must still lead to MainActivity.
        SERVER.failNext(ApiUrl.CONFIG, "E10002", "服务繁忙");
        opened(launch(null), MainActivity.class);
    }

    @Test
    public void launcherRelaunchOverRunningTaskOnlyClosesTheSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Set before create, so a launcher intent that is not the task root makes the splash
        // finish with no dialog and no new screen.
        shadowOf(controller.get()).setIsTaskRoot(false);
        SplashActivity splash = controller.create().get();
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
