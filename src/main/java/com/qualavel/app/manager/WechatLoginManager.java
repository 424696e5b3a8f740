/*
 * Drives WeChat login in three steps: login sends an authorization request to the WeChat app,
 * onResp trades the returned code for an access token, and onAccessTokenReceived uses that token
 * and openid to fetch the profile. The Rx actions in this package forward each reply or error into
 * the package-private handlers. Each failure path goes through fail, which builds a map with
 * errcode and errmsg. init must run before login, because it creates the IWXAPI and the Retrofit
 * service.
 */
package com.qualavel.app.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.qualavel.app.R;
import com.qualavel.app.api.WechatApi;
import com.qualavel.app.app.ApiClient;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 微信登录：授权码 -> access token -> 用户信息
 */
public class WechatLoginManager implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    private static WechatLoginManager instance = new WechatLoginManager();

    private IWXAPI api;
    private WechatApi wechatApi;
    /**
     * Both callbacks are replaced by each login call, so replies to an earlier login reach the
     * latest callbacks.
     */
    private LoginCallback successCallback;
    private LoginCallback failureCallback;

    private WechatLoginManager() {
    }

    public static WechatLoginManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        wechatApi = ApiClient.getInstance().getRestAdapter(context.getString(R.string.wechat_api_url)).create(WechatApi.class);
    }

    /**
     * 发起微信授权
     */
    public void login(LoginCallback success, LoginCallback failure) {
        this.successCallback = success;
        this.failureCallback = failure;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "qualavel_login";
        // sendReq returns false when the request cannot be sent, and failure is then reported at
        // once with code -1.
        if (!api.sendReq(req)) {
            fail(-1, "无法打开微信");
        }
    }

    /**
     * 微信回调 WXEntryActivity 后交给这里
     */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth response with errCode 0 carries a usable code. Any other response,
        // including one that is not an auth response, is reported with its own errCode.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            wechatApi.getAccessToken(APP_ID, APP_SECRET, ((SendAuth.Resp) resp).code, "authorization_code")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AccessTokenAction.create(this), AccessTokenErrorAction.create(this));
        } else {
            fail(resp.errCode, "微信授权失败");
        }
    }

    void onAccessTokenReceived(Map<String, Object> data) {
        // A reply that contains errcode is an error even though the request succeeded. The code
        // and message pass through unchanged, and the chain stops.
        if (data.get("errcode") != null) {
            fail(data.get("errcode"), data.get("errmsg"));
            return;
        }
        wechatApi.getUserInfo((String) data.get("access_token"), (String) data.get("openid"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoAction.create(this), UserInfoErrorAction.create(this));
    }

    void onAccessTokenError(Throwable tr) {
        Log.e("WechatLoginManager", "access token error", tr);
        // String.valueOf turns a null message into the text "null", so errmsg is never null on
        // this path.
        fail(-1, String.valueOf(tr.getMessage()));
    }

    void onUserInfoReceived(Map<String, Object> data) {
        if (data.get("errcode") != null) {
            fail(data.get("errcode"), data.get("errmsg"));
        } else if (successCallback != null) {
            successCallback.onSuccess(data);
        }
    }

    void onUserInfoError(Throwable tr) {
        Log.e("WechatLoginManager", "user info error", tr);
        fail(-1, String.valueOf(tr.getMessage()));
    }

    /**
     * Code and message are Objects, so values taken straight from a reply map fit as well as local
     * ints and strings.
     */
    private void fail(Object code, Object message) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("errcode", code);
        result.put("errmsg", message);
        if (failureCallback != null) {
            // Failure reuses onSuccess, so a result is told apart by its non-null errcode, which
            // success data never has here.
            failureCallback.onSuccess(result);
        }
    }

    public interface LoginCallback {
        void onSuccess(Map data);
    }
}
