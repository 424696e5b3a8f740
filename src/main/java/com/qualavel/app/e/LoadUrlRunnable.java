/*
 * A Runnable posted to the WebView that loads one javascript: URL through JSBridge.loadUrl on the
 * main thread.
 */
package com.qualavel.app.e;

final class LoadUrlRunnable implements Runnable {
	private final JSBridge bridge;
	private final String url;

	private LoadUrlRunnable(JSBridge bridge, String url) {
		this.bridge = bridge;
		this.url = url;
	}

	public static Runnable create(JSBridge bridge, String url) {
		return new LoadUrlRunnable(bridge, url);
	}

	@Override
	public void run() {
		bridge.loadUrl(url);
	}
}
