/*
 * Wraps the WeChat SDK's IWXAPI to send payment requests, copying the fields of a PayOrder into a
 * PayReq. register must run before pay, since api is null until then, and pay does nothing for a
 * null order.
 */
package com.qualavel.app.manager;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualavel.app.a.PayOrder;

public class WechatPayManager {

    private static WechatPayManager instance = new WechatPayManager();

    private WechatPayManager() {
    }

    public static WechatPayManager getInstance() {
        return instance;
    }

    /**
     * Public and replaced on each register call; the instance from the latest call sends every
     * later payment.
     */
    public IWXAPI api;

    public void register(Context context){
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void pay(PayOrder order){
        if (order != null) {

            PayReq req = new PayReq();
            req.appId = order.appid;
            req.partnerId = order.getPartnerid();
            req.prepayId = order.getPrepayid();
            req.packageValue = order.packageValue;
            req.nonceStr = order.getNoncestr();
            req.timeStamp = order.getTimestamp();
            // Values go into the request unchanged, some read directly as fields and some through
            // getters.
            req.sign = order.sign;


            // The boolean that sendReq returns is ignored, so this method gives the caller no
            // result.
            api.sendReq(req);
        }
    }
}
