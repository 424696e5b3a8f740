/*
 * A static registry from function name to handler. dispatch tries the exact name, then the handler
 * registered under "*", and only logs when neither exists.
 */
package com.qualavel.app.e;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JSEventHandlerManager {
	/**
	 * A plain HashMap: registering the same name again replaces the earlier handler.
	 */
	private static Map<String, JSEventHandler> handlers = new HashMap<String, JSEventHandler>();

	public static void dispatch(JsEvent event) {
		JSEventHandler handler = handlers.get(event.name);
		if (handler == null) {
			Log.d("JSEventHandlerManager", "can't find handler for:" + event.name + ", deliver to default handler");
			handler = handlers.get("*");
		}

		if (handler != null) {
			handler.handleJSEvent(event);
		} else {
			Log.d("JSEventHandlerManager", "no default handler found, ignore js event:" + event.name);
		}

	}

	public static void register(String eventName, JSEventHandler handler) {
		handlers.put(eventName, handler);
	}
}
