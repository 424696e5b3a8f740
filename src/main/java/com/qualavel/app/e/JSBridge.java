/*
 * A two-way message channel between native code and the page's MiJSBridge script. Native-to-page
 * calls become javascript: URLs posted to the WebView. When a result is needed, the URL wraps the
 * expression in a call to androidBridge.onData with a numeric callback ID, and onData finds the
 * stored callback and runs it on the main thread. Page-to-native calls are pulled: dispatchMessage
 * fetches the page queue, handleQueueMessages turns each "call" entry into a JsEvent for
 * JSEventHandlerManager, and handlers reply through onJSEventResult, which sends a callback
 * message back.
 */
package com.qualavel.app.e;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSBridge implements JSEventResultListener {

	private Gson json = new Gson();
	private WebView webView;
	/**
	 * Keyed by the callback ID string. A ConcurrentHashMap is used because onData runs on the
	 * WebView's JavaScript thread while entries are added from the caller's thread.
	 */
	private Map<String, ValueCallback> pendingCallbacks = new ConcurrentHashMap<String, ValueCallback>();
	/**
	 * Gives callback IDs in sequence; the first ID handed out is "1".
	 */
	private volatile long callbackCounter = 0;

	public JSBridge(WebView webView) {
		this.webView = webView;

		// expose this object to JavaScript as androidBridge
		this.webView.addJavascriptInterface(this, "androidBridge");
	}

	// inject a script tag that loads the bridge script
	private void injectScriptTag() {
		String jsCode = "var script = document.createElement('script');"
				+ "script.setAttribute('src', '_ANDROID_BRIDGE_JS.js'); script.setAttribute('type', 'text/javascript'); document.body.appendChild(script);";
		evaluateJavascript(jsCode);
	}

	private void fetchQueue(ValueCallback<String> callback) {
		evaluateJavascriptForResult("MiJSBridge._fetchQueue()", callback);
	}

	private void postToWebView(String js) {
		// Posting makes loadUrl run on the main thread even when the caller is on another thread.
		webView.post(LoadUrlRunnable.create(this, js));
	}

	final void handleQueueMessages(String value) {
		// Expects a JSON array of strings, each string itself a JSON object. Entries whose
		// __msg_type is not "call" are ignored.
		List<String> queue = json.fromJson(value, ArrayList.class);
		if (queue != null && queue.size() > 0) {
			for (String msg : queue) {
				Map<String, Object> message = json.fromJson(msg, Map.class);
				if (message != null && "call".equals(message.get("__msg_type"))) {
					JsEvent event = new JsEvent();
					event.webView = webView;
					// Handlers that reply with a string come back through onJSEventResult(JsEvent,
					// String) on this bridge.
					event.resultListener = this;
					event.name = (String) message.get("func");
					event.params = (Map<String, Object>) message.get("params");
					event.callbackId = (String) message.get("__callback_id");
					JSEventHandlerManager.dispatch(event);
				}
			}
		}
	}

	final void loadUrl(String url) {
		webView.loadUrl(url);
	}

	final void injectIfNotLoaded(String value) {
		if (!"loaded".equals(value)) {
			injectScriptTag();
		} else {
			Log.d("WebviewJSBridge", "tryInjectJSBridge: bridge has been loaded");
		}
	}

	public void dispatchMessage() {
		fetchQueue(QueueCallback.create(this));
	}

	public void evaluateJavascript(String js) {
		// The code is wrapped in a function that runs at once; for example alert(1) becomes
		// javascript:(function(){alert(1)})().
		String url = String.format("javascript:(function(){%s})()", js);
		postToWebView(url);
	}

	public void evaluateJavascriptForResult(String js, ValueCallback<String> callback) {
		// Without a callback the expression is just run, and no ID is used.
		if (callback == null) {
			evaluateJavascript(js);
			return;
		}
		callbackCounter++;
		String callbackId = String.valueOf(callbackCounter);
		pendingCallbacks.put(callbackId, callback);
		// The || '' turns a falsy result into an empty string. For example, ID 3 with document.x
		// makes the page call onData with {"callbackId":"3","result":...}.
		String url = String.format("javascript:androidBridge.onData(JSON.stringify({callbackId: '%s', result: %s || ''}))", callbackId, js);
		postToWebView(url);
	}

	@JavascriptInterface
	public void onData(String jsResultJsonStr) {
		if (pendingCallbacks.size() > 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> mapObject = json.fromJson(jsResultJsonStr, HashMap.class);
			if (mapObject != null && mapObject.get("callbackId") != null) {
				// The ID was put in quotes in the script, so it parses back as a String and
				// matches the map key.
				ValueCallback<String> callback = pendingCallbacks.get(mapObject.get("callbackId"));
				if (callback != null) {
					Object result = mapObject.get("result");
					// the WebView calls onData on its own thread: answer on the main thread
					if (result != null) {
						webView.post(ValueCallbackRunnable.create(callback, result.toString()));
					} else {
						// A null result is passed on as "{}".
						webView.post(ValueCallbackRunnable.create(callback, "{}"));
					}
				}
				// The entry is removed once looked up, so each ID is answered at most once.
				pendingCallbacks.remove(mapObject.get("callbackId"));
			}
		}
	}

	@Override
	public void onJSEventResult(JsEvent event, String result) {
		if (result != null) {
			// A result that doesn't start with { or [ is sent as a quoted JSON string with its
			// double quotes escaped. For example, ok becomes "ok", a"b becomes "a\"b" and an empty
			// result becomes "". A null result is sent as the literal null.
			if (result.isEmpty() || ((result.charAt(0) != '{') && (result.charAt(0) != '['))) {
				result = result.replace("\"", "\\\"");
				result = "\"" + result + "\"";
			}
		}
		String callbackFormat = "{__params: %s, __msg_type:\"callback\", __callback_id:\"%s\"}";
		String message = String.format(callbackFormat, result, event.callbackId);
		sendMessageToBridge(message);
	}

	public void onJSEventResult(JsEvent event, Map<String, Object> data) {
		if (event != null) {
			Map<String, Object> value = new HashMap<String, Object>();
			// Null data is sent as an empty object so the page always gets __params.
			value.put("__params", data == null ? new HashMap<String, Object>() : data);
			value.put("__msg_type", "callback");
			value.put("__callback_id", event.callbackId);
			sendMessageToBridge(json.toJson(value));
		}
	}

	public void sendEventToJSBridge(String event, Map<String, Object> params) {
		if (event != null) {
			Map<String, Object> value = new HashMap<String, Object>();
			value.put("__event_id", event);
			value.put("__params", params == null ? new HashMap<String, Object>() : params);
			value.put("__msg_type", "event");
			sendMessageToBridge(json.toJson(value));
		}
	}

	public void sendMessageToBridge(String message) {
		String format = "MiJSBridge._handleMessageFromMi(%s)";
		String js = String.format(format, message);
		evaluateJavascript(js);
	}

	public void tryInjectJSBridge() {
		// This check is posted ahead of the flag assignment below. On a fresh page the flag is
		// undefined, which comes back as '', so injectIfNotLoaded adds the script tag.
		evaluateJavascriptForResult("document.__mijsjs__isLoaded", InjectCheckCallback.create(this));

		// mark the page so that later checks skip the injection
		evaluateJavascript("document.__mijsjs__isLoaded = 'loaded';");
	}
}
