// Stand-in for the Umeng social SDK's WeChat handler: shares go through the WeChat SDK
// (its stand-in), to WeChat or, with b(true), to the WeChat circle.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final IWXAPI api;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /** Shares to the WeChat circle. */
    public void b(boolean circle) {
        toCircle = circle;
    }

    public IWXAPI getApi() {
        return api;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
