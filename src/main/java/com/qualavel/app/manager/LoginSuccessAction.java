package com.qualavel.app.manager;

import java.util.Map;

import rx.functions.Action1;

final class LoginSuccessAction implements Action1 {

    private final WechatLoginManager loginManager;

    private LoginSuccessAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new LoginSuccessAction(loginManager);
    }

    @Override
    public void call(Object o) {
        this.loginManager.onAccessTokenReceived((Map<String, Object>) o);
    }
}
