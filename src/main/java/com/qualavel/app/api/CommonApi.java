/*
 * Retrofit declarations for the app's form-encoded POST endpoints, each returning an RxJava
 * Observable: two calls without fields that yield a generic map, a login that posts a type and an
 * info string and yields a LoginResult, and the push token upload whose act is bind, unbind or
 * upload.
 */
package com.qualavel.app.api;

import com.qualavel.app.a.LoginResult;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface CommonApi {

    @FormUrlEncoded
    @POST("/api/v1/af/fa")
    Observable<Map<String,Object>> getStartupConfig();

    @FormUrlEncoded
    @POST("/api/v1/at/ta")
    Observable<Map<String,Object>> at();


    @FormUrlEncoded
    @POST("/api/v1/ab/ba")
    Observable<LoginResult> loginByInfo(@Field("type") int type, @Field("info") String info);

    /**
     * 上传push token
     * @param deviceToken
     * @param act   --->  bind | unbind | upload
     * @return
     */
    @FormUrlEncoded
    @POST("/api/v1/ac/ca")
    Observable<Map<String,Object>> uploadPushToken(@Field("token") String deviceToken, @Field("act") String act);


}
