package com.qualavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.qualavel.app.e.JSBridge;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the page's side of the bridge, as assets/js/MiJS.js does, on Robolectric's WebView,
 * which runs no script: it queues a call, signals mi://dispatch_message/, answers the queue
 * fetch through androidBridge.onData (on a background thread, as a WebView does) and reads
 * the answer that the app loads back.
 */
public final class Page {
    private static final Pattern FETCH = Pattern.compile("callbackId: '(\\d+)', result: MiJSBridge\\._fetchQueue\\(\\)");
    private static final Gson GSON = new Gson();
    private static int nextCallbackId = 1;

    private Page() {
    }

    /** Calls func from the page; returns the id of the page callback that the answer names. */
    public static String call(WebView webView, String func, Map<String, Object> params) {
        String callbackId = "page" + nextCallbackId++;
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("__msg_type", "call");
        message.put("func", func);
        message.put("params", params);
        message.put("__callback_id", callbackId);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mi://dispatch_message/");
        shadowOf(Looper.getMainLooper()).idle();
        Matcher fetch = FETCH.matcher(shadowOf(webView).getLastLoadedUrl());
        if (!fetch.find()) {
            throw new AssertionError("no queue fetch: " + shadowOf(webView).getLastLoadedUrl());
        }
        String queue = GSON.toJson(Collections.singletonList(GSON.toJson(message)));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("callbackId", fetch.group(1));
        reply.put("result", queue);
        // a real WebView calls androidBridge on its own background thread
        Thread javaBridge = new Thread(() -> bridge(webView).onData(GSON.toJson(reply)), "JavaBridge");
        javaBridge.start();
        try {
            javaBridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    public static JSBridge bridge(WebView webView) {
        return (JSBridge) shadowOf(webView).getJavascriptInterface("androidBridge");
    }

    /** The params of the answer to callbackId that the app loaded into the page, or null. */
    public static String answer(WebView webView, String callbackId) {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        String tail = "__msg_type:\"callback\", __callback_id:\"" + callbackId + "\"}";
        if (url == null || !url.startsWith("javascript:") || !url.contains(tail)) {
            return null;
        }
        int start = url.indexOf("{__params: ") + "{__params: ".length();
        return url.substring(start, url.indexOf(", " + tail));
    }
}
