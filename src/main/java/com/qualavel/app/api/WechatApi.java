/*
 * Declares two Retrofit GET calls on the WeChat sns endpoints, each emitting the raw JSON reply as
 * a Map: one trades an authorization code for an access token, the other fetches the user profile
 * with that token and openid.
 */
package com.qualavel.app.api;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;

/**
 * 微信开放平台 sns 接口
 */
public interface WechatApi {

    @GET("/sns/oauth2/access_token")
    Observable<Map<String, Object>> getAccessToken(@Query("appid") String appId, @Query("secret") String secret,
                                                   @Query("code") String code, @Query("grant_type") String grantType);

    @GET("/sns/userinfo")
    Observable<Map<String, Object>> getUserInfo(@Query("access_token") String accessToken, @Query("openid") String openId);
}
