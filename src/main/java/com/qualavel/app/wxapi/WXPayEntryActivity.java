/*
 * Receives WeChat Pay results. The intent at creation or a later one is handed to the pay
 * manager's IWXAPI, whose onResp reports the errCode to the JS event saved in EventHolder and then
 * closes the screen.
 */
package com.qualavel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.qualavel.app.a.EventHolder;
import com.qualavel.app.e.JsEvent;
import com.qualavel.app.manager.WechatPayManager;
import com.qualavel.app.pager.JsEventHandler;

/**
 * 微信支付结果回调，回复 EventHolder 中保存的 js 事件
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatPayManager.getInstance().api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with this new delivery.
        setIntent(intent);
        WechatPayManager.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "pay result:" + resp.errCode);
        JsEvent event = EventHolder.getInstance().getEvent();
        if (event != null) {
            // The event is cleared before the reply, so a repeated response cannot answer it
            // twice. With no saved event, only finish runs.
            EventHolder.getInstance().setEvent(null);
            JsEventHandler.onPayResult(event, resp.errCode);
        }
        finish();
    }
}
