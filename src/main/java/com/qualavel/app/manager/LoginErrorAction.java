package com.qualavel.app.manager;

import rx.functions.Action1;

final class LoginErrorAction implements Action1 {

    private final WechatLoginManager loginManager;

    private LoginErrorAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new LoginErrorAction(loginManager);
    }

    @Override
    public void call(Object o) {
        this.loginManager.onUserInfoError((Throwable) o);
    }
}
