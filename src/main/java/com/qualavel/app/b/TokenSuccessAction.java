/*
 * Success callback created per upload: it keeps that request's token and action and passes them,
 * with the response cast to Map, to PushManager's log hook.
 */
package com.qualavel.app.b;

import java.util.Map;

import rx.functions.Action1;

final class TokenSuccessAction implements Action1 {

    private final String token;
    private final String action;

    private TokenSuccessAction(String token, String action) {
        this.token = token;
        this.action = action;
    }

    public static Action1 create(String token, String action) {
        return new TokenSuccessAction(token, action);
    }

    @Override
    public void call(Object o) {
        PushManager.onTokenUploaded(token, action, (Map)o);
    }
}
