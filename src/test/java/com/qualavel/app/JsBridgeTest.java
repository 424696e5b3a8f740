/*
 * Robolectric tests of the JS bridge in WebViewActivity, driven through the Page and TestSupport
 * helpers. They check that the bridge script is injected and served only while the page reports it
 * is not loaded, that page calls are dispatched by name and answered by callback id, that unknown
 * calls and empty results get fixed replies, and that tel: links open the dialer.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.pager.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private WebViewActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        webView = TestSupport.webViewOf(activity);
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Finishes a page load and answers the bridge's "is it loaded" check, the bridge's request
     * number checkId, with the given value.
     */
    private String finishPageAnswering(int checkId, String loaded) {
        // The main looper is idled so the bridge's check request runs before the answer is fed in.
        client.onPageFinished(webView, "http://127.0.0.1:18480/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        Page.bridge(webView).onData("{\"callbackId\":\"" + checkId + "\",\"result\":\"" + loaded + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The last loaded url shows whether the bridge injected its script after the answer.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void bridgeScriptIsInjectedOncePerPage() throws Exception {
        // An empty answer counts as not loaded, so the script is injected.
        String injected = finishPageAnswering(1, "");
        assertTrue(injected.contains("_ANDROID_BRIDGE_JS.js"));
        // The script url is served from the app by shouldInterceptRequest.
        WebResourceResponse script = client.shouldInterceptRequest(webView, "http://127.0.0.1:18480/_ANDROID_BRIDGE_JS.js");
        String js = new String(script.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(js.startsWith("// The page side of the bridge"));
        assertTrue(js.contains("_fetchQueue"));
        // The script ends by delivering a sys:bridged event to the page-side handler.
        assertTrue(js.endsWith("MiJSBridge._handleMessageFromMi({__event_id: \"sys:bridged\", __params:{}, __msg_type:\"event\"}); })();"));
        assertTrue(js.contains("sys:init"));

        // The second check is request 2, and the answer loaded stops injection.
        String again = finishPageAnswering(2, "loaded");
        assertFalse(again.contains("_ANDROID_BRIDGE_JS.js"));
        // Urls other than the bridge script are not intercepted.
        assertNull(client.shouldInterceptRequest(webView, "about:blank"));
    }

    @Test
    public void pageCallIsDispatchedByNameAndAnswered() {
        // A toast call shows its message, and its callback is answered with an empty object.
        String callback = Page.call(webView, "toast", new HashMap<>(Collections.singletonMap("message", "你好")));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals("{}", Page.answer(webView, callback));
    }

    @Test
    public void unknownCallAnswersError() {
        String callback = Page.call(webView, "noSuchThing", new HashMap<>());
        // An unknown name gets a fixed error reply rather than no answer.
        assertEquals("{error: -1, msg:\"js callback error\"}", Page.answer(webView, callback));
    }

    @Test
    public void emptyStringResultReachesThePageAsAString() {
        JsEvent event = new JsEvent();
        event.callbackId = "page-empty";
        // An empty string result reaches the page as a quoted string "".
        Page.bridge(webView).onJSEventResult(event, "");
        assertEquals("\"\"", Page.answer(webView, "page-empty"));
    }

    @Test
    public void telLinkOpensTheDialer() {
        // Returning true means the tel: url is handled by starting ACTION_DIAL. An http url
        // returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18480/other.html"));
    }
}
