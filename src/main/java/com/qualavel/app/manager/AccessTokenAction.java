/*
 * Rx success action for the access-token request: each emitted item is cast to a Map and passed to
 * the login manager's onAccessTokenReceived.
 */
package com.qualavel.app.manager;

import java.util.Map;

import rx.functions.Action1;

final class AccessTokenAction implements Action1 {

    private final WechatLoginManager loginManager;

    private AccessTokenAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new AccessTokenAction(loginManager);
    }

    @Override
    public void call(Object o) {
        // The cast is unchecked, so an item that is not a Map throws ClassCastException here.
        this.loginManager.onAccessTokenReceived((Map<String, Object>) o);
    }
}
