/*
 * Handles incoming callback intents according to whether SettingsManager already holds user info:
 * if so, the superclass processes the intent; if not, WechatLoginManager handles it and the
 * activity finishes. onResp also finishes the activity after the superclass runs.
 */
package com.qualavel.app.wxapi;

import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.qualavel.app.manager.WechatLoginManager;
import com.qualavel.app.manager.SettingsManager;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void a(Intent intent) {
        if (SettingsManager.getInstance().hasUserInfo()) {
            super.a(intent);
            Log.d("WXEntryActivity", "分享回调");
            // Returning here keeps an intent that the superclass handled from also reaching
            // WechatLoginManager and the finish call below.
            return;
        }
        WechatLoginManager.getInstance().handleIntent(intent);
        finish();
        Log.d("WXEntryActivity", "登陆回调");
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        finish();
    }
}
