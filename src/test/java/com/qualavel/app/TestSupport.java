/*
 * Helpers that open the web screen on a URL and find its WebView. They also poll a condition while
 * draining the main looper, so work the app does on other threads and posts back gets to run
 * before the test checks it.
 */
package com.qualavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qualavel.app.pager.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Opens the web screen; waits for what the app does on other threads and posts back to the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each round runs the main looper, then checks the condition, sleeping 20 ms between rounds
     * until it holds or the deadline passes; the result tells which happened. With a condition
     * already true, as in waitFor(() -> true, 0), it just drains the looper once.
     */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public static ActivityController<WebViewActivity> openWebScreen(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    public static WebView webViewOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is taken to be the last child of the content frame; the cast fails if
        // another view is added after it.
        return (WebView) content.getChildAt(content.getChildCount() - 1);
    }
}
