/*
 * Stateless error callback shared by all token uploads; it casts the emitted object to Throwable
 * and hands it to PushManager for logging.
 */
package com.qualavel.app.b;

import rx.functions.Action1;

final class TokenErrorAction implements Action1 {

    private static final TokenErrorAction INSTANCE = new TokenErrorAction();

    private TokenErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        PushManager.onTokenUploadError((Throwable) o);
    }
}
