/*
 * Tests MainActivity3 with three stored tab URLs. The back key must go back in page history only
 * away from the tab pages. The art tab must load first, and its file chooser must get the picked
 * image from onActivityResult. In the version dialog, update must open DownAppActivity while
 * cancel opens nothing.
 */
package com.brameria.certificationsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brameria.certificationsystem.ui.activity.DownAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Jobs 18 (back key in pages, WebViewUtil) and 20 (MainActivity3). */
public class MainActivity3Test extends AppTestBase {

    private MainActivity3 start() {
        // The tab URLs are stored before the activity is built, so its set-up can already read
        // them.
        sp().setArtUrl("http://h/art");
        sp().setQueryUrl("http://h/query");
        sp().setPersonCenterUrl("http://h/user");
        return Robolectric.buildActivity(MainActivity3.class).setup().get();
    }

    /** The page's key listener, as the web view's own key handling hands it the back key. */
    private static boolean back(WebView web) {
        // Reads the listener from View's private mListenerInfo.mOnKeyListener by reflection and
        // calls it with a back key-down; the return value tells whether the page consumed the key.
        View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        return listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the dialog's button that reads the word. */
    private static void tap(MaterialDialog dialog, String word) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may match the word, so the tap cannot hit the wrong button.
        assertEquals("no button reads " + word, 1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void backKeyGoesBackInPageHistoryExceptOnTabPages() {
        WebView web = start().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        // History is reported as available, so a false result on a tab URL comes from the tab
        // check and not from an empty history.
        page.setCanGoBack(true);
        for (String tabUrl : new String[]{"http://h/art", "http://h/query", "http://h/user"}) {
            web.loadUrl(tabUrl);
            assertFalse(tabUrl, back(web));
        }
        assertEquals(0, page.getGoBackInvocations());
        web.loadUrl("http://h/detail");
        // A non-tab page with history consumes the key and goes back once; once history is gone,
        // the key is passed on.
        assertTrue(back(web));
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        assertFalse(back(web));
    }

    @Test
    public void loadsArtUrlWithItsFileChooserAndVersionDialogOpensDownApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity3 activity = start();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://h/art", shadowOf(web).getLastLoadedUrl());
        // A one-slot holder, because the lambda below can only capture effectively final locals.
        final Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        // Request code 2 with a content URI as its data must reach the chooser callback as the
        // first entry.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://h/a.jpg")));
        assertEquals(Uri.parse("content://h/a.jpg"), picked[0][0]);

        activity.findViewById(R.id.tv_version).performClick();
        // Cancel must close the choice without starting any screen.
        tap((MaterialDialog) ShadowDialog.getLatestDialog(), "取消");
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.tv_version).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog, "更新");
        assertFalse(dialog.isShowing());
        assertEquals(DownAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
