/*
 * Receives the page's answer to the loaded-flag check and passes it to JSBridge.injectIfNotLoaded,
 * which adds the script tag unless the value is "loaded".
 */
package com.qualavel.app.e;

import android.webkit.ValueCallback;

final class InjectCheckCallback implements ValueCallback {
	private final JSBridge bridge;

	private InjectCheckCallback(JSBridge bridge) {
		this.bridge = bridge;
	}

	public static ValueCallback create(JSBridge bridge) {
		return new InjectCheckCallback(bridge);
	}

	@Override
	public void onReceiveValue(Object value) {
		bridge.injectIfNotLoaded((String)value);
	}
}
