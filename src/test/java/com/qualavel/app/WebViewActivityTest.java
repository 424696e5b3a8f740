/*
 * Exercises the web screen's WebView hooks by calling its WebViewClient and WebChromeClient
 * directly. The tests cover the loading dialog during a page load, the retry page after a load
 * error, back handling, the refresh event on resume and the file chooser behind page file inputs.
 * setUp opens the screen on the local home page and keeps its controller, WebView and client so
 * tests can drive lifecycle steps and callbacks in a chosen order. The chooser tests go through
 * the chooser dialog and a faked activity result, with a content provider that reports every URI
 * as a jpeg.
 */
package com.qualavel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavel.app.pager.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String HOME = "http://127.0.0.1:18480/index.html";
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        controller = TestSupport.openWebScreen(HOME);
        activity = controller.get();
        webView = TestSupport.webViewOf(activity);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Returns the showing non-alert dialog whose base context is this activity. Loading dialogs of
     * other activities and any update alert are skipped; null means none is showing.
     */
    private static Dialog loadingDialogOf(Activity owner) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof AlertDialog) && ((ContextWrapper) dialog.getContext()).getBaseContext() == owner && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void slowPageShowsTheLoadingDialogUntilItFinishes() throws Exception {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        // a screen of an earlier test may still show its own, and an update dialog may show too
        assertTrue(TestSupport.waitFor(() -> loadingDialogOf(activity) != null, 3000));
        Dialog loading = loadingDialogOf(activity);
        // Finishing the load hides the dialog once the main looper runs.
        client.onPageFinished(webView, HOME);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadErrorShowsTheRetryPage() throws Exception {
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", HOME);
        // On a load error the WebView loads the retry page from the assets with the failed URL
        // encoded as its url query parameter. The asset must contain location.replace(url), which
        // sends the page back to that URL.
        assertEquals("file:///android_asset/html/loading.html?url=http%3A%2F%2F127.0.0.1%3A18480%2Findex.html",
                shadowOf(webView).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("html/loading.html")) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("location.replace(url)"));
        }
    }

    @Test
    public void backGoesBackInHistoryThenTwiceExitsOnTheTaskRoot() {
        // Two history entries let the WebView go back, so the first back press goes back in
        // history instead of leaving.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:18480/second.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Through onKeyDown on the task root, the first back press only shows the exit toast; a
        // second press finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出游戏金榜", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAfterALoadSendsRefreshEvent() {
        // A resume before any page has finished sends no onRefreshPage event; only after
        // onPageFinished does a pause and resume load the event script into the WebView.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(webView).getLastLoadedUrl().contains("onRefreshPage"));
        client.onPageFinished(webView, HOME);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"__event_id\":\"onRefreshPage\""));
    }

    /** Opens the file chooser, the modern or the old-API way, and picks the given file from the gallery; returns what the page got. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object pickFromGallery(String picked, boolean oldApi) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Uri.EMPTY marks that nothing was delivered yet, so a delivered null can be told apart
        // from no callback at all.
        final Object[] received = {Uri.EMPTY};
        ValueCallback callback = value -> received[0] = value;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        if (oldApi) {
            // openFileChooser is looked up by reflection because it is declared on the app's
            // chrome client, not on the WebChromeClient type held here.
            Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
            openFileChooser.setAccessible(true);
            openFileChooser.invoke(chrome, callback);
        } else {
            chrome.onShowFileChooser(webView, callback, null);
        }
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the chooser dialog must deliver null to the callback.
        if (picked == null) {
            chooser.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            return received[0];
        }
        // Item 1 of the chooser dialog is the gallery, which starts an ACTION_CHOOSER intent for a
        // result.
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // An empty pick sends back a result intent with no data, which must reach the page as no
        // pick.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked.isEmpty() ? new Intent() : new Intent().setData(Uri.parse(picked)));
        return received[0];
    }

    @Test
    public void fileInputGetsThePickedImageOrNull() throws Exception {
        // a system picker's photo has no extension in its uri
        String photo = "content://com.android.providers.media.documents/document/image%3A1045";
        // a new file input ends the one still pending
        final Object[] pending = {Uri.EMPTY};
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> pending[0] = value, null);
        // The modern path answers an array holding one Uri, even though the photo URI has no file
        // extension.
        assertArrayEquals(new Uri[]{Uri.parse(photo)}, (Uri[]) pickFromGallery(photo, false));
        assertNull(pending[0]);
        // Cancelling on the modern path answers null.
        assertNull(pickFromGallery(null, false));
        // the old-API path takes png or jpg alone
        assertEquals(Uri.parse("file:///sdcard/DCIM/a.jpg"), pickFromGallery("file:///sdcard/DCIM/a.jpg", true));
        // A gif is refused with a toast and the callback gets null.
        assertNull(pickFromGallery("file:///sdcard/DCIM/a.gif", true));
        assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
        // a gallery's content uri has no extension: its type tells; a result without data is no pick
        Robolectric.setupContentProvider(JpegProvider.class, "media");
        assertEquals(Uri.parse("content://media/external/images/media/7"), pickFromGallery("content://media/external/images/media/7", true));
        assertNull(pickFromGallery("", true));
    }

    /** A gallery that holds jpeg images. */
    public static class JpegProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg, which lets an extension-less content URI pass the
            // png-or-jpg check.
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only getType matters to the test; the other members return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
