/*
 * Rx error action for the user-info request: the Throwable it receives goes to the login manager's
 * onUserInfoError, which reports the failure.
 */
package com.qualavel.app.manager;

import rx.functions.Action1;

final class UserInfoErrorAction implements Action1 {

    private final WechatLoginManager loginManager;

    private UserInfoErrorAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new UserInfoErrorAction(loginManager);
    }

    @Override
    public void call(Object o) {
        this.loginManager.onUserInfoError((Throwable) o);
    }
}
