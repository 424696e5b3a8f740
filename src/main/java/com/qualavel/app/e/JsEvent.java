/*
 * One call from the page, holding the function name, parameters, callback ID and the WebView and
 * listener used to reply.
 */
package com.qualavel.app.e;

import android.webkit.WebView;

import java.util.Map;

public class JsEvent {
	public String name;
	public Map<String, Object> params;
	/**
	 * Taken from __callback_id; null if the message had none.
	 */
	public String callbackId;
	/**
	 * webView that trigger the event
	 */
	public WebView webView;
	public JSEventResultListener resultListener;
}
