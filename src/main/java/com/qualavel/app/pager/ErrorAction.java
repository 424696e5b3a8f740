package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

import rx.functions.Action1;

/* Lambda */ final class ErrorAction implements Action1 {

    private final JsEvent event;

    private ErrorAction(JsEvent event) {
        this.event = event;
    }

    public static Action1 create(JsEvent event) {
        return new ErrorAction(event);
    }

    @Override
    public void call(Object o) {
        // The cast expects a Throwable, as an Rx error action receives.
        JsEventHandler.onEventError(event, (Throwable) o);
    }
}
