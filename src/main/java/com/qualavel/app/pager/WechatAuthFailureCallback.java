/*
 * Single shared login callback with no event attached: its onSuccess hands the data map to
 * JsEventHandler.onWechatAuthFailure, whatever the map contains.
 */
package com.qualavel.app.pager;

import com.qualavel.app.manager.WechatLoginManager;

import java.util.Map;

final class WechatAuthFailureCallback implements WechatLoginManager.LoginCallback {

    private static final WechatAuthFailureCallback instance = new WechatAuthFailureCallback();

    private WechatAuthFailureCallback() {
    }

    public static WechatLoginManager.LoginCallback getInstance() {
        return instance;
    }

    @Override
    public void onSuccess(Map data) {
        JsEventHandler.onWechatAuthFailure(data);
    }
}
