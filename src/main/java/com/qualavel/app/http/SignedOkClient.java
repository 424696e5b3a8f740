/*
 * Adds clientAuth and clientInfo headers to any outgoing request that lacks clientAuth, then sends
 * it through OkClient.
 */
package com.qualavel.app.http;

import com.qualavel.app.c.RequestParams;
import com.qualavel.app.manager.SettingsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class SignedOkClient extends OkClient {

    @Override
    public Response execute(Request request) throws IOException {
        // Defaults to the stored ticket. A request header named ticket, in any letter case,
        // overrides it and is still forwarded with the other headers.
        String ticket = SettingsManager.getInstance().get("User_ticket");
        List<Header> headers = new ArrayList<>();
        boolean signed = false;
        if( request.getHeaders() != null ){
            for(Header header : request.getHeaders()){
                if( header.getName().equalsIgnoreCase("ticket") ){
                    ticket = header.getValue();
                }
                else if( header.getName().equalsIgnoreCase("clientAuth") ){
                    signed = true;
                }
            }
            headers.addAll(request.getHeaders());
        }
        // Requests that are already signed, such as those from ApiRequestFactory, keep their
        // headers unchanged, so nothing is signed twice.
        if( !signed ){
            headers.add(new Header("clientAuth", RequestParams.encodeParams(request.getUrl(), ticket)));
            headers.add(new Header("clientInfo", RequestParams.encodeDeviceInfo()));
        }
        // Rebuilt with the combined header list and the original method, URL and body.
        request = new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
        return super.execute(request);
    }
}
