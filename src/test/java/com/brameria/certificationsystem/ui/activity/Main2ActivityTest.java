package com.brameria.certificationsystem.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.brameria.certificationsystem.AppTestBase;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.ui.fragment.ArtFragment;
import com.brameria.certificationsystem.ui.fragment.SearchFragment;
import com.brameria.certificationsystem.ui.fragment.UserFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Job 19: Main2Activity's native tabs and their pages. */
public class Main2ActivityTest extends AppTestBase {

    private Main2Activity start(int position) {
        sp().setArtUrl("http://h/art");
        sp().setQueryUrl("http://h/query");
        sp().setPersonCenterUrl("http://h/user");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class);
        // setup() takes the activity through create, start and resume, so the fragment for
        // init_position is attached and has loaded its page when this returns.
        return Robolectric.buildActivity(Main2Activity.class, intent.putExtra("init_position", position)).setup().get();
    }

    private static Fragment tab(Main2Activity activity, Class<?> type) {
        // findFragmentByTag gives null for a tab that has never been shown, so page() fails with a
        // NullPointerException if it is called before that tab is clicked or chosen at start.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static WebView page(Main2Activity activity, Class<?> type) {
        return tab(activity, type).getView().findViewById(R.id.webview);
    }

    private static void click(Main2Activity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick only queues the fragment show and hide; idling the main looper commits it
        // before the caller asserts on hidden state or loaded URLs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(WebView web, String handler, String data) throws Exception {
        // The data is URL-encoded so its braces, quotes and commas survive as one query value. For
        // example, {"type":"changetabbar",...} arrives as the data of a call to handler h5toapp
        // with callback id 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "yy://call?handler=" + handler + "&callbackId=1&data=" + URLEncoder.encode(data, "UTF-8"));
    }

    @Test
    public void opensTabOfInitPositionAndEachTabShowsItsPage() {
        // Position 2 opens the personage tab, which the radio check and the user URL confirm.
        Main2Activity activity = start(2);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_personage)).isChecked());
        assertEquals("http://h/user", shadowOf(page(activity, UserFragment.class)).getLastLoadedUrl());
        click(activity, R.id.rb_search);
        assertEquals("http://h/query", shadowOf(page(activity, SearchFragment.class)).getLastLoadedUrl());
        click(activity, R.id.rb_artist);
        assertEquals("http://h/art", shadowOf(page(activity, ArtFragment.class)).getLastLoadedUrl());
        // After all three tabs have been visited, only the tab clicked last is visible. The other
        // two stay attached but hidden.
        assertTrue(tab(activity, SearchFragment.class).isHidden() && tab(activity, UserFragment.class).isHidden());
        click(activity, R.id.rb_personage);
        assertFalse(tab(activity, UserFragment.class).isHidden());
        assertTrue(tab(activity, ArtFragment.class).isHidden());
        // Three fragments in all, so showing a tab again reuses its fragment instead of adding a
        // new one.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void verifiedArtistTabAddsWorkAndBarFollowsChangetabbar() throws Exception {
        sp().setLoginStatus(true);
        // authStatus 2 is the case that swaps the artist label and shows img_add. The next test
        // uses 1, which keeps both unchanged.
        sp().setUserInfo("{\"info\":{\"userinfo\":{\"authStatus\":2}}}");
        Main2Activity activity = start(1);
        RadioButton artist = activity.findViewById(R.id.rb_artist);
        View add = activity.findViewById(R.id.img_add);
        View bar = activity.findViewById(R.id.radiogroup);
        assertEquals("添加作品", artist.getText().toString());
        WebView art = page(activity, ArtFragment.class);
        add.performClick();
        String url = shadowOf(art).getLastLoadedUrl();
        // The native side talks to the page by loading a URL whose JSON argument sits between the
        // first '(' and the last ')'. Its data field is itself a JSON string, so it is parsed a
        // second time below.
        JSONObject sent = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
        assertEquals("apptoh5", sent.getString("handlerName"));
        assertEquals("addproduct", new JSONObject(sent.getString("data")).getString("type"));

        // showtabbar 0 hides both the bar and the add button, and showtabbar 1 brings both back.
        call(art, "h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":0}}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        call(art, "h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":1}}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());

        // Moving to another tab restores the plain artist label and hides the add button, even for
        // a verified user.
        click(activity, R.id.rb_search);
        assertEquals("艺术家", artist.getText().toString());
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void unverifiedArtistTabKeepsLabelAndAddPicture() {
        sp().setLoginStatus(true);
        sp().setUserInfo("{\"info\":{\"userinfo\":{\"authStatus\":1}}}");
        Main2Activity activity = start(1);
        assertEquals("艺术家", ((RadioButton) activity.findViewById(R.id.rb_artist)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_art).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_add).getVisibility());
    }

    @Test
    public void loggedOutBarComesBackWithAddPictureAndLeavingUnregistersScreenAndTabs() throws Exception {
        // No init_position extra and no stored login, so this runs logged out.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = controller.get();
        click(activity, R.id.rb_artist);
        click(activity, R.id.rb_personage);
        // The art fragment is hidden at this point but still attached, so its WebView still takes
        // bridge calls.
        WebView art = page(activity, ArtFragment.class);
        call(art, "h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":0}}");
        call(art, "h5toapp", "{\"type\":\"changetabbar\",\"info\":{\"showtabbar\":1}}");
        // Logged out, bringing the bar back shows the img_art picture rather than the add button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_art).getVisibility());

        // The fragment list is copied before destroy changes it: three tab fragments plus the
        // activity make the 4 screens.
        List<Object> screens = new ArrayList<Object>(activity.getSupportFragmentManager().getFragments());
        screens.add(activity);
        assertEquals(4, screens.size());
        controller.pause().stop().destroy();
        // Every screen must have left EventBus once the activity is destroyed.
        for (Object screen : screens) {
            assertFalse(screen.toString(), EventBus.getDefault().isRegistered(screen));
        }
    }

    @Test
    public void resultsReachFragmentsAndArtH5eventToasts() throws Exception {
        // External storage is reported as mounted before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main2Activity activity = start(1);
        WebView art = page(activity, ArtFragment.class);
        final Uri[][] picked = new Uri[1][];
        // The callback keeps whatever Uri array the chooser delivers, so the result path can be
        // checked.
        shadowOf(art).getWebChromeClient().onShowFileChooser(art, uris -> picked[0] = uris, null);
        // A result with request code 2 must reach the art fragment's pending file chooser
        // callback.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://h/a.jpg")));
        assertEquals(Uri.parse("content://h/a.jpg"), picked[0][0]);

        // The h5event handler shows a toast made of a fixed prefix followed by the raw data.
        call(art, "h5event", "hello");
        assertEquals("指定接收到js的数据:hello", ShadowToast.getTextOfLatestToast());
    }
}
