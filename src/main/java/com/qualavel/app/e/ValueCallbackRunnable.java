/*
 * Binds a WebView ValueCallback to one string, so the delivery can be posted or queued as a
 * Runnable. Running it hands the stored value to the callback.
 */
package com.qualavel.app.e;

import android.webkit.ValueCallback;

final class ValueCallbackRunnable implements Runnable {
	private final ValueCallback<String> callback;
	private final String value;

	private ValueCallbackRunnable(ValueCallback<String> callback, String value) {
		this.callback = callback;
		this.value = value;
	}

	public static Runnable create(ValueCallback<String> callback, String value) {
		return new ValueCallbackRunnable(callback, value);
	}

	@Override
	public void run() {
		callback.onReceiveValue(value);
	}
}
