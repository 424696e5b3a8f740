package com.qualavel.app.http;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualavel.app.app.ApiClient;
import com.qualavel.app.c.AesCoder;
import com.qualavel.app.c.RequestParams;
import com.qualavel.app.manager.SettingsManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.functions.Func1;

public class ApiRequestFactory {

    static ApiRequestFactory instance = null;
    ApiRequest apiService;
    RequestInvoker invoker;

    private ApiRequestFactory() {
        invoker = new RequestInvoker();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new SignedOkClient())
                .setEndpoint(ApiClient.getInstance().getConfig().getApiHostUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(new StringConverter())
                .build();

        apiService = restAdapter.create(ApiRequest.class);
    }

    public static ApiRequestFactory getInstance() {
        if (instance == null) {
            synchronized (ApiRequestFactory.class) {
                if (instance == null) {
                    instance = new ApiRequestFactory();
                }
            }
        }
        return instance;
    }

    private Object mapResponse(Observable<String> source, final Type returnType) {
       return source.map(new Func1<String, Object>(){
           @Override
           public Object call(String response) {
               JsonObject jo = ApiClient.getInstance().getGson().fromJson(response, JsonObject.class);
               if( !jo.has("code") ){
                   throw new ApiException(jo, -1, "");
               }
               JsonElement code = jo.get("code");
               JsonElement message = jo.get("message");
               if( code != null && code.getAsInt() != 0 ){
                   throw new ApiException(jo, code.getAsInt(), message == null ? "" : message.getAsString());
               }
               else{
                   return ApiClient.getInstance().getGson().fromJson(response, returnType);
               }
           }
       });
    }

    private String stringOf(Object value)
    {
        return value==null ? "" : value.toString();
    }

    // the key is the first 16 characters of the request signature
    private String encryptBody(String jsonContent, String signKey){
        String passKey = "";
        try {
            passKey = AesCoder.encrypt(jsonContent, passKey + signKey.substring(0, 16));
        }catch(Exception e){
            Log.e("ApiRequestFactory", e.getMessage(), e);
        }
        return passKey;
    }

    private Type resolveReturnType(Method method)
    {
        Type result = null;
        Type returnType = method.getGenericReturnType();
        Log.d("ApiRequestFactory", "return type:" + returnType);
        if( returnType instanceof ParameterizedType){
            ParameterizedType pt = (ParameterizedType)returnType;
            Type[] targs = pt.getActualTypeArguments();
            if( targs != null && targs.length > 0 ){
                result = targs[0];
            }
        }
        if( result == null ){
            result = Map.class;
        }
        return result;
    }

    private Map<String, String> toFieldMap(String key, Object value)
    {
        Map<String, String> result = new HashMap<String, String>();
        if(value instanceof List){
            // a field map holds one value a key: the list's values are sent comma-separated
            for(Object obj : (List<?>)value){
                String item = obj==null?"" : String.valueOf(obj);
                result.put(key, result.containsKey(key) ? result.get(key) + "," + item : item);
            }
        }
        else if( value!=null ) {
            result.put(key, String.valueOf(value));
        }
        return result;
    }

    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            Log.w("ApiRequestFactory", "service:" + service.getName()+ " create error");
            throw new IllegalArgumentException("Only interface definitions are supported.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, invoker);
    }

    /**
     * Turns a call on a service interface into a signed, encrypted POST through {@link ApiRequest}.
     */
    protected class RequestInvoker implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String path = "";
            Annotation[] mas = method.getAnnotations();
            if(mas != null)
            {
                for(Annotation ma : mas)
                {
                    if( ma instanceof POST )
                    {
                        path = ((POST)ma).value();
                    }
                    if( ma instanceof GET )
                    {
                        path = ((GET)ma).value();
                    }
                }
            }

            String ticket = "";
            Map<String, String> fields = new HashMap<String, String>();
            Annotation[][] pmas = method.getParameterAnnotations();
            if(pmas != null)
            {
                for(int i=0; i<pmas.length; i++)
                {
                    Object value = null;
                    if( args != null && args.length > i)
                    {
                        value = args[i];
                    }

                    Annotation[] tmas = pmas[i];
                    if( tmas != null && tmas.length > 0)
                    {
                        Annotation ma = tmas[0];
                        if( ma instanceof Path )
                        {
                            path = stringOf(value);
                        }
                        else if( ma instanceof Query )
                        {
                            String key = ((Query)ma).value();
                            fields.putAll(toFieldMap(key, value));
                        }
                        else if( ma instanceof Field )
                        {
                            String key = ((Field)ma).value();
                            fields.putAll(toFieldMap(key, value));
                        }
                    }
                }
            }

            if( path.length() == 0 ){
                Log.w("ApiRequestFactory", "api request:" + method.getName() + ", path is empty");
                throw new IllegalArgumentException("path is empty");
            }

            if( path.charAt(0) == '/' )
            {
                path = path.substring(1);
            }
            ticket = SettingsManager.getInstance().get("User_ticket");
            Map signedParams = RequestParams.buildSignedParams(path, ticket);
            Map<String, Object> deviceParams = RequestParams.buildDeviceParams();

            String signKey = signedParams.get("sign").toString();
            String jsonBody = ApiClient.getInstance().getGson().toJson(deviceParams);
            String encryptBody = encryptBody(jsonBody, signKey);
            String jsonSign = ApiClient.getInstance().getGson().toJson(signedParams);
            Observable<String> observable = apiService.postObservable(jsonSign, encryptBody, path, fields);
            return mapResponse(observable, resolveReturnType(method));
        }
    }

    protected interface ApiRequest {

        @FormUrlEncoded
        @POST("/{path}")
        Response postResponse(@Header("clientAuth") String clientAuth,
                              @Header("clientInfo") String clientInfo,
                              @Path(value = "path", encode = false) String path,
                              @FieldMap(encodeNames = false, encodeValues = false) Map<String, String> fields);

        @GET("/{path}")
        Response getResponse(@Header("clientAuth") String clientAuth,
                             @Header("clientInfo") String clientInfo,
                             @Path(value = "path", encode = false) String path);

        @FormUrlEncoded
        @POST("/{path}")
        Observable<String> postObservable(@Header("clientAuth") String clientAuth,
                              @Header("clientInfo") String clientInfo,
                              @Path(value = "path", encode = false) String path,
                              @FieldMap(encodeNames = false, encodeValues = false) Map<String, String> fields);
    }
}
