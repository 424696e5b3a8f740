/*
 * Receives a handler's string result for an event; JSBridge implements it to send the callback to
 * the page.
 */
package com.qualavel.app.e;

public interface JSEventResultListener {
    public void onJSEventResult(JsEvent event, String result);
}
