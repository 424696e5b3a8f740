/*
 * Retrofit endpoint that posts a url form field to /create.php and returns the raw, unparsed
 * response synchronously.
 */
package com.qualavel.app.api;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface BaiduUrlApi {

    @FormUrlEncoded
    @POST("/create.php")
    Response getShortUrl(@Field("url") String url);
}
