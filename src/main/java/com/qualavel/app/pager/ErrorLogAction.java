/*
 * Shared, stateless RxJava callback: its single instance casts each emitted item to Throwable and
 * hands it to JsEventHandler.onError, with no event attached.
 */
package com.qualavel.app.pager;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {

    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        JsEventHandler.onError((Throwable) o);
    }
}
