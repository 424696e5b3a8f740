package com.qualavel.app.e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeWebViewClient extends WebViewClient {

	protected JSBridge jsBridge;
	private Context context;

	public BridgeWebViewClient(WebView webView, Context context) {
		jsBridge = new JSBridge(webView);
		this.context = context;
	}

	/**
	 * The response body is the js/MiJS.js asset followed by the init script. The init bytes are
	 * copied at offset len, just past the asset bytes read, so the two system events run after
	 * MiJSBridge is defined.
	 */
	private WebResourceResponse loadBridgeScript(WebView webView) {
		WebResourceResponse response = null;

		try {
			String initScript = getInitScript();
			byte[] initScriptPayload = initScript.getBytes("utf-8");

			InputStream in = webView.getContext().getAssets().open("js/MiJS.js");
			byte[] buffer = new byte[initScriptPayload.length + in.available()];
			int len = in.read(buffer);
			in.close();

			System.arraycopy(initScriptPayload, 0, buffer, len, initScriptPayload.length);
			response = new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(buffer));
		} catch (IOException e) {
			// On an IOException the method returns null, so the WebView loads the request itself.
			Log.e("FusionWebviewClient", "error load script");
		}

		return response;
	}

	/**
	 * Builds a self-invoking function that sends sys:init and then sys:bridged to MiJSBridge as
	 * event messages.
	 */
	private String getInitScript() {
		String format = "(function(){MiJSBridge._handleMessageFromMi(%s); MiJSBridge._handleMessageFromMi(%s); })();";
		String initEvent = "{__event_id: \"sys:init\", __params:{}, __msg_type:\"event\"}";
		String bridgedEvent = "{__event_id: \"sys:bridged\", __params:{}, __msg_type:\"event\"}";
		return String.format(format, initEvent, bridgedEvent);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		jsBridge.tryInjectJSBridge();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Returning null here lets the WebView handle blank pages itself.
		if (url.length() == 0 || "about:blank".equals(url)) {
			return null;
		}

		if (url.endsWith("_ANDROID_BRIDGE_JS.js")) {
			return loadBridgeScript(view);
		}

		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true marks the URL as handled, so the page does not navigate.
		if (url.startsWith("mi://dispatch_message/")) {
			jsBridge.dispatchMessage();
			return true;
		}
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			context.startActivity(intent);
			return true;
		}
		// False lets the WebView load any other URL itself.
		return false;
	}
}
