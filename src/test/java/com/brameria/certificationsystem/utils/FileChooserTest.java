/*
 * Plays a page's file input against the image chooser dialog in MainActivity and in MainActivity3,
 * and checks what each page callback receives. The newer input (onShowFileChooser) gets a Uri
 * array, and the older openFileChooser gets a single Uri. Both open an AlertDialog whose gallery
 * and camera rows start activities for result, and the test returns those results with
 * receiveResult. Every callback appends to answers, so each test checks answers by index in the
 * order the chooser delivered them. mountStorageAndGallery runs first so the chooser finds storage
 * and can read the picked image's type.
 */
package com.brameria.certificationsystem.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brameria.certificationsystem.AppTestBase;
import com.brameria.certificationsystem.MainActivity3;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.ui.activity.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 17: the page's file input gets the picked or taken image, or null on cancel, in WebViewUtil
 * (hosted by MainActivity) and in MainActivity3; plus storage, camera-grant and format branches.
 */
public class FileChooserTest extends AppTestBase {

    /**
     * Ends in .jpg, so the gallery provider below reports it as image/jpeg.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/a.jpg");

    /** What the page's callbacks received, in order. */
    private final List<Object> answers = new ArrayList<Object>();
    /**
     * The screen under test; the helpers open choosers and read requests on whichever screen this
     * field currently holds.
     */
    private Activity activity;

    @Before
    public void mountStorageAndGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the gallery's content addresses carry the image type, which need not show in the path
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // The type comes only from the end of the path: .gif gives image/gif, and anything
            // else, including media/5 with no extension, gives image/jpeg.
            public String getType(Uri uri) { return uri.getPath().endsWith(".gif") ? "image/gif" : "image/jpeg"; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** MainActivity after its update dialog (server version is newer), so later dialogs are the chooser's. */
    private void startMain() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the update dialog; choose() then returns the chooser, which opens after it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    private WebChromeClient chromeClient() {
        BridgeWebView web = activity.findViewById(R.id.webview);
        return shadowOf(web).getWebChromeClient();
    }

    /** The page's file input (Android 5+) opens the chooser dialog. */
    private AlertDialog choose() {
        // The answer lambda records whatever the chooser delivers: a Uri array, or null.
        chromeClient().onShowFileChooser(activity.findViewById(R.id.webview), value -> answers.add(value), null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The older WebView's hidden openFileChooser (single Uri) opens the chooser dialog. */
    private AlertDialog chooseLegacy() throws Exception {
        Method open = chromeClient().getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        open.invoke(chromeClient(), (ValueCallback<Uri>) value -> answers.add(value), "image/*");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the chooser's row that reads the word. */
    private static void click(AlertDialog dialog, String word) {
        ListView list = dialog.getListView();
        for (int which = 0; which < list.getCount(); which++) {
            // Rows are matched by their exact text, for example 图库 for the gallery and 拍照 for the
            // camera.
            if (word.equals(String.valueOf(list.getAdapter().getItem(which)))) {
                // Clicks through the ListView so that the dialog's own item listener runs, as a
                // tap would.
                list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
                return;
            }
        }
        throw new AssertionError("no row reads " + word);
    }

    /** Picks the gallery, checks the request and answers it with the given result. */
    private void pickFromGallery(AlertDialog dialog, int resultCode, Intent data) {
        click(dialog, "图库");
        // Request code 2 marks the gallery; the camera uses 1.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        // The started intent is a wrapper carrying the actual GET_CONTENT request under
        // EXTRA_INTENT.
        Intent inner = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        // Returns the result on that same intent, so the screen receives it for request code 2.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void webViewUtilChooserReturnsPickedTakenOrNothing() throws Exception {
        startMain();
        // A picked jpg reaches the newer input as a one-element Uri array.
        pickFromGallery(choose(), Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(0));

        // Granting camera and storage in advance lets the camera row start at once, without a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(choose(), "拍照");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to a FileProvider address rather than a file path.
        assertEquals("com.brameria.certificationsystem.fileProvider", output.getAuthority());
        // The camera returns no data, so the answer is the output address the app chose itself.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, (Uri[]) answers.get(1));

        // Cancelling the dialog without picking answers null; the answer arrives after cancel
        // returns, hence the wait.
        choose().cancel();
        waitFor(() -> answers.size() > 2);
        assertNull(answers.get(2));
    }

    @Test
    public void mainActivity3ChooserReturnsPickedOrNothing() throws Exception {
        activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        pickFromGallery(choose(), Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(0));
        // A cancelled gallery result answers null on MainActivity3.
        pickFromGallery(choose(), Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void newChooserTakesOverThePendingOneAndGalleryImagesWithoutExtensionAreTaken() throws Exception {
        // A media address without a file extension, so its type comes only from the provider.
        Uri gallery = Uri.parse("content://media/external/images/media/5");
        startMain();
        // The same steps run first on MainActivity and then on MainActivity3, which the loop's
        // last line builds.
        for (int screen = 0; screen < 2; screen++) {
            // Opens a chooser and leaves it unanswered; its callback adds "pending" whatever value
            // it is given.
            chromeClient().onShowFileChooser(activity.findViewById(R.id.webview), value -> answers.add("pending"), null);
            // Opening a second chooser makes the pending callback answer before the new one is
            // served.
            pickFromGallery(choose(), Activity.RESULT_OK, new Intent().setData(PICKED));
            // The legacy input takes the extensionless image, which is accepted because the
            // provider reports image/jpeg.
            pickFromGallery(chooseLegacy(), Activity.RESULT_OK, new Intent().setData(gallery));
            activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        }
        for (int screen = 0; screen < 2; screen++) {
            // Each screen leaves three answers: the replaced callback's, the newer input's array,
            // and the legacy input's single Uri.
            assertEquals("pending", answers.get(3 * screen));
            assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(3 * screen + 1));
            assertEquals(gallery, answers.get(3 * screen + 2));
        }
    }

    @Test
    public void refusedCameraNonImagePickAndMissingStorage() throws Exception {
        startMain();
        // Camera permissions are not granted here, so the camera row asks for them first.
        click(choose(), "拍照");
        answerPermissions(activity, false);
        assertEquals("您拒绝了该权限", ShadowToast.getTextOfLatestToast());
        // A refused camera ends the input with null after the toast.
        assertNull(answers.get(0));
        Intent gif = new Intent().setData(Uri.parse("content://media/external/images/a.gif"));
        // A gif is refused with a format toast and a null answer.
        pickFromGallery(chooseLegacy(), Activity.RESULT_OK, gif);
        assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
        assertNull(answers.get(1));

        activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
        pickFromGallery(chooseLegacy(), Activity.RESULT_OK, gif);
        assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
        assertNull(answers.get(2));
        pickFromGallery(chooseLegacy(), Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(PICKED, answers.get(3));

        // With storage removed, the chooser does not open: the latest dialog stays the one shown
        // before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(before, choose());
        assertEquals("请插入手机存储卡再使用本功能", ShadowToast.getTextOfLatestToast());
    }
}
