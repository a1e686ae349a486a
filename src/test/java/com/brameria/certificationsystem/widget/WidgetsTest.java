/*
 * Checks two views built directly in code rather than inflated from a layout: BottomBarLayout's
 * tab marking and listener calls, and ClauseDialog's WebView, link handling and back button.
 * Because neither comes from a layout, the tests reach their children by id or by position.
 */
package com.brameria.certificationsystem.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brameria.certificationsystem.R;
import com.obnolio.loginmobileauth.View.ClauseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 21 (BottomBarLayout) and 22 (ClauseDialog). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void bottomBarTapMarksTabAndCallsListenerOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Built with an empty attribute set and not inflated, so the test calls onFinishInflate
        // itself, as inflation would.
        BottomBarLayout bar = new BottomBarLayout(context, Robolectric.buildAttributeSet().build());
        bar.onFinishInflate();
        List<Integer> calls = new ArrayList<>();
        bar.setOnCheckedChangeListener(calls::add);
        View search = bar.findViewById(R.id.ll_search);
        ViewGroup personage = bar.findViewById(R.id.ll_personage);
        // Tapping search first adds no call, so search starts as the marked tab and tapping the
        // marked tab does nothing.
        search.performClick();
        personage.performClick();
        // The second tap on personage adds no call for the same reason.
        personage.performClick();
        assertEquals(Arrays.asList(R.id.ll_personage), calls);
        // Each tab's tag holds its marked state as a Boolean.
        assertEquals(true, personage.getTag());
        assertEquals(false, search.getTag());
        // The marked tab's second child, its label, turns palegreen.
        assertEquals(context.getResources().getColor(R.color.palegreen),
                ((TextView) personage.getChildAt(1)).getCurrentTextColor());
        search.performClick();
        assertEquals(Arrays.asList(R.id.ll_personage, R.id.ll_search), calls);
        assertEquals(false, personage.getTag());
    }

    @Test
    public void clauseDialogShowsUrlUnderTitleBarAndBackCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is given the clause URL directly and is built over a plain Activity.
        ClauseDialog dialog = new ClauseDialog(activity, 0, "http://h/clause");
        final boolean[] cancelled = {false};
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        // loadUrl is called before show, and the view still holds that page once the dialog is
        // shown.
        dialog.loadUrl();
        dialog.show();
        // The first child of content is the dialog's root: its child 0 is the title bar and its
        // child 1 is the WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(1);
        assertEquals("http://h/clause", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Links load in the same view and the method returns true, so the dialog keeps them
        // instead of handing them off.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h/next"));
        assertEquals("http://h/next", shadowOf(web).getLastLoadedUrl());

        ImageButton backButton = (ImageButton) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertNotNull("the back button shows no image", backButton.getDrawable());
        backButton.performClick();
        // Dialog cancel listeners are delivered through the main looper, so it is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
