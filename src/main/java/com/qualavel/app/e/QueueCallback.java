/*
 * Receives the JSON string returned by MiJSBridge._fetchQueue() and passes it to
 * JSBridge.handleQueueMessages.
 */
package com.qualavel.app.e;

import android.webkit.ValueCallback;

final class QueueCallback implements ValueCallback {
	private final JSBridge bridge;

	private QueueCallback(JSBridge bridge) {
		this.bridge = bridge;
	}

	public static ValueCallback create(JSBridge bridge) {
		return new QueueCallback(bridge);
	}

	@Override
	public void onReceiveValue(Object value) {
		bridge.handleQueueMessages((String)value);
	}
}
