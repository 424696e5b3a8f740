/*
 * Implemented once for each JS function name and registered with JSEventHandlerManager, which
 * calls it for matching events.
 */
package com.qualavel.app.e;

public interface JSEventHandler {
    void handleJSEvent(JsEvent event);
}
