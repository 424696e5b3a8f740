package com.qualavel.app.manager;

import rx.functions.Action1;

final class LoginFailureAction implements Action1 {

    private final WechatLoginManager loginManager;

    private LoginFailureAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new LoginFailureAction(loginManager);
    }

    @Override
    public void call(Object o) {
        this.loginManager.onAccessTokenError((Throwable) o);
    }
}
