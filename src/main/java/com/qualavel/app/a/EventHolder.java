/*
 * Process-wide holder for one JsEvent: the eagerly created instance keeps the last event passed to
 * setEvent, and getEvent returns null until one is set.
 */
package com.qualavel.app.a;

import com.qualavel.app.e.JsEvent;

public class EventHolder {
    // 单例
    static EventHolder instance = new EventHolder();

    private JsEvent event;

    private EventHolder() {
    }

    public static EventHolder getInstance() {
        return instance;
    }

    public JsEvent getEvent() {
        return event;
    }

    public void setEvent(JsEvent event) {
        this.event = event;
    }
}
