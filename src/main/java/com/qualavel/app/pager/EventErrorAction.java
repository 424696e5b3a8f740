/*
 * RxJava error callback bound to one JsEvent: it casts the emitted item to Throwable and passes
 * both to JsEventHandler.onEventError, unlike ErrorLogAction, which reports without an event.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

import rx.functions.Action1;

final class EventErrorAction implements Action1 {

    private final JsEvent event;

    private EventErrorAction(JsEvent event) {
        this.event = event;
    }

    public static Action1 create(JsEvent event) {
        return new EventErrorAction(event);
    }

    @Override
    public void call(Object o) {
        JsEventHandler.onEventError(event, (Throwable) o);
    }
}
