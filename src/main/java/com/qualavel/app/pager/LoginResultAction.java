package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.a.LoginResult;

import rx.functions.Action1;

final class LoginResultAction implements Action1 {

    private final String openId;
    private final JsEvent event;

    private LoginResultAction(String openId, JsEvent event) {
        this.openId = openId;
        this.event = event;
    }

    public static Action1 create(String openId, JsEvent event) {
        return new LoginResultAction(openId, event);
    }

    @Override
    public void call(Object o) {
        // The cast expects the stream to emit a LoginResult; any other type throws
        // ClassCastException. The WeChat openid travels with it.
        JsEventHandler.onLoginSuccess(openId, event, (LoginResult) o);
    }
}
