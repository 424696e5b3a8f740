package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.a.LoginResult;

import rx.functions.Action1;

/* Lambda */ final class DataAction implements Action1 {

    private final String name;
    private final JsEvent event;

    private DataAction(String name, JsEvent event) {
        this.name = name;
        this.event = event;
    }

    public static Action1 create(String name, JsEvent event) {
        return new DataAction(name, event);
    }

    @Override
    public void call(Object o) {
        // The cast expects the stream to emit a LoginResult; any other type throws
        // ClassCastException. The name travels with it.
        JsEventHandler.onLoginSuccess(name, event, (LoginResult) o);
    }
}
