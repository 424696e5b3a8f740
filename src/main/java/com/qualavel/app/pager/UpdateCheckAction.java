/*
 * RxJava success callback that casts each emitted item to a raw Map and passes it, with the bound
 * JsEvent, to JsEventHandler.handleUpdateCheck.
 */
package com.qualavel.app.pager;

import java.util.Map;

import com.qualavel.app.e.JsEvent;

import rx.functions.Action1;

final class UpdateCheckAction implements Action1 {

    private final JsEvent event;

    private UpdateCheckAction(JsEvent event) {
        this.event = event;
    }

    public static Action1 create(JsEvent event) {
        return new UpdateCheckAction(event);
    }

    @Override
    public void call(Object o) {
        JsEventHandler.handleUpdateCheck(event, (Map) o);
    }
}
