/*
 * Rx error action for the access-token request: the Throwable it receives goes to the login
 * manager's onAccessTokenError, which reports the failure.
 */
package com.qualavel.app.manager;

import rx.functions.Action1;

final class AccessTokenErrorAction implements Action1 {

    private final WechatLoginManager loginManager;

    private AccessTokenErrorAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new AccessTokenErrorAction(loginManager);
    }

    @Override
    public void call(Object o) {
        this.loginManager.onAccessTokenError((Throwable) o);
    }
}
