/*
 * Login callback that passes the success data map and the JsEvent captured at creation to
 * JsEventHandler.handleWechatLogin, linking the login result to that event.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.manager.WechatLoginManager;

import java.util.Map;

final class WechatAuthCallback implements WechatLoginManager.LoginCallback {

    private final JsEvent event;

    private WechatAuthCallback(JsEvent event) {
        this.event = event;
    }

    public static WechatLoginManager.LoginCallback create(JsEvent event) {
        return new WechatAuthCallback(event);
    }

    @Override
    public void onSuccess(Map data) {
        JsEventHandler.handleWechatLogin(event, data);
    }
}
