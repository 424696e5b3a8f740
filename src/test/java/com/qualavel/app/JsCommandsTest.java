/*
 * Drives the web screen's JavaScript bridge from the page side through Page.call. It checks what
 * each command does on the Android side: dialogs shown, activities started, toasts, reloads and
 * finishing, plus the answer loaded back for the page callback. Each test starts from a freshly
 * opened web screen on the local index page.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.qualavel.app.imageview.ImagePagerActivity;
import com.qualavel.app.pager.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsCommandsTest {
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        webView = TestSupport.webViewOf(activity);
        // Consumes any activity the screen started while opening, so that getNextStartedActivity
        // in a test returns only what a command launched.
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks the given button of the latest alert dialog and runs the main looper so the app loads
     * its answer into the WebView. It returns the params that answer carries for this callback id,
     * or null if the last load is not that answer.
     */
    private String press(String callback, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Page.answer(webView, callback);
    }

    @Test
    public void alertAndConfirmAnswerTheButtonPressed() {
        String alert = Page.call(webView, "alert", Map.of("title", "提示", "message", "内容"));
        assertEquals("内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The single alert button answers index 0.
        assertEquals("{index: 0}", press(alert, DialogInterface.BUTTON_POSITIVE));

        String confirmed = Page.call(webView, "confirm", Map.of("title", "提示", "message", "确定吗"));
        // For confirm the positive button answers index 1 and the negative one index 0, so the
        // index tells the page which choice was made, not which button position.
        assertEquals("{index: 1}", press(confirmed, DialogInterface.BUTTON_POSITIVE));
        String cancelled = Page.call(webView, "confirm", Map.of("title", "提示", "message", "确定吗"));
        assertEquals("{index: 0}", press(cancelled, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void logAnswersEmpty() {
        assertEquals("{}", Page.answer(webView, Page.call(webView, "log", Map.of("msg", "from the page"))));
    }

    @Test
    public void openCloseAndRefresh() {
        String open = Page.call(webView, "open", Map.of("url", "/game/list.html"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18480/game/list.html", next.getStringExtra("url"));
        assertEquals("{}", Page.answer(webView, open));

        // Neither refresh nor close is answered here; only their side effects are checked: one
        // reload with a toast, then the activity finishing.
        Page.call(webView, "refresh", Map.of());
        assertEquals("刷新", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        Page.call(webView, "close", Map.of());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewImageOpensTheViewerAtTheIndex() {
        // numbers from the page arrive as doubles
        Page.call(webView, "viewImage", Map.of("images", Arrays.asList("http://127.0.0.1:18480/a.png", "http://127.0.0.1:18480/b.png"), "index", 1.0));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1:18480/a.png", "http://127.0.0.1:18480/b.png"), viewer.getSerializableExtra("image_urls"));
        // The double 1.0 sent by the page reaches the viewer as the int extra 1, next to the image
        // list passed through unchanged.
        assertEquals(1, viewer.getIntExtra("image_index", 0));
    }
}
