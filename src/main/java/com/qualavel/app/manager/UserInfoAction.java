/*
 * Rx success action for the user-info request: each item is cast to a Map and passed to the login
 * manager's onUserInfoReceived.
 */
package com.qualavel.app.manager;

import java.util.Map;

import rx.functions.Action1;

final class UserInfoAction implements Action1 {

    private final WechatLoginManager loginManager;

    private UserInfoAction(WechatLoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public static Action1 create(WechatLoginManager loginManager) {
        return new UserInfoAction(loginManager);
    }

    @Override
    public void call(Object o) {
        // The cast is unchecked, so an item that is not a Map throws ClassCastException.
        this.loginManager.onUserInfoReceived((Map<String, Object>) o);
    }
}
