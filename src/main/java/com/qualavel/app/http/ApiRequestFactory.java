/*
 * Turns annotated service interfaces into dynamic proxies. Each proxy call becomes a signed form
 * POST with an encrypted device header and returns an Observable over the reply. The shared
 * RequestInvoker reads the method's path annotation and its parameter annotations, builds the form
 * field map, and sends the request through the Retrofit-built ApiRequest. StringConverter delivers
 * the reply as raw text to mapResponse. mapResponse checks the reply's code field and then either
 * throws ApiException or parses the text into the method's declared element type.
 */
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

    /**
     * Created lazily by getInstance. The constructor reads the API host once, so this instance
     * does not pick up later endpoint changes.
     */
    static ApiRequestFactory instance = null;
    ApiRequest apiService;
    /**
     * Every proxy returned by create shares this one invoker, and it holds no per-call state.
     */
    RequestInvoker invoker;

    private ApiRequestFactory() {
        invoker = new RequestInvoker();
        // StringConverter returns replies as text so that mapResponse can check the code field
        // before typed parsing. SignedOkClient adds auth headers only to requests that lack them.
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

    /**
     * Rx turns an ApiException thrown here into onError on the returned Observable. For
     * {"code":3,"message":"x"} the error carries 3 and x. A reply with code 0 is parsed a second
     * time, whole, into returnType.
     */
    private Object mapResponse(Observable<String> source, final Type returnType) {
       return source.map(new Func1<String, Object>(){
           @Override
           public Object call(String response) {
               JsonObject json = ApiClient.getInstance().getGson().fromJson(response, JsonObject.class);
               // A reply without a code field counts as a failure, with code -1 and an empty
               // message.
               if( !json.has("code") ){
                   throw new ApiException(json, -1, "");
               }
               JsonElement code = json.get("code");
               JsonElement message = json.get("message");
               if( code != null && code.getAsInt() != 0 ){
                   throw new ApiException(json, code.getAsInt(), message == null ? "" : message.getAsString());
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
        // Stays empty if encryption throws, including when sign is shorter than 16 characters, and
        // the request is still sent with this value.
        String encrypted = "";
        try {
            encrypted = AesCoder.encrypt(jsonContent, signKey.substring(0, 16));
        }catch(Exception e){
            Log.e("ApiRequestFactory", e.getMessage(), e);
        }
        return encrypted;
    }

    /**
     * Finds the type that mapResponse parses into: the first type argument of the generic return
     * type. Observable<List<Item>> gives List<Item>, and a non-generic return type falls back to
     * Map.
     */
    private Type resolveReturnType(Method method)
    {
        Type result = null;
        Type returnType = method.getGenericReturnType();
        Log.d("ApiRequestFactory", "return type:" + returnType);
        if( returnType instanceof ParameterizedType){
            ParameterizedType pt = (ParameterizedType)returnType;
            Type[] typeArguments = pt.getActualTypeArguments();
            if( typeArguments != null && typeArguments.length > 0 ){
                result = typeArguments[0];
            }
        }
        if( result == null ){
            result = Map.class;
        }
        return result;
    }

    /**
     * A list becomes one comma-joined value, so [1, null, 3] under ids gives ids=1,,3. A null
     * argument or an empty list adds no entry.
     */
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

    /**
     * Rejects classes, because Proxy can only implement interfaces.
     */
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
            Annotation[] methodAnnotations = method.getAnnotations();
            if(methodAnnotations != null)
            {
                for(Annotation annotation : methodAnnotations)
                {
                    if( annotation instanceof POST )
                    {
                        path = ((POST)annotation).value();
                    }
                    if( annotation instanceof GET )
                    {
                        path = ((GET)annotation).value();
                    }
                }
            }

            String ticket = "";
            Map<String, String> fields = new HashMap<String, String>();
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            if(parameterAnnotations != null)
            {
                // Only each parameter's first annotation is read, and unannotated parameters are
                // ignored.
                for(int i=0; i<parameterAnnotations.length; i++)
                {
                    Object value = null;
                    if( args != null && args.length > i)
                    {
                        value = args[i];
                    }

                    Annotation[] annotations = parameterAnnotations[i];
                    if( annotations != null && annotations.length > 0)
                    {
                        Annotation annotation = annotations[0];
                        // The argument replaces the whole path taken from the method annotation,
                        // so a @Path value of user/info sends to user/info.
                        if( annotation instanceof Path )
                        {
                            path = stringOf(value);
                        }
                        else if( annotation instanceof Query )
                        {
                            // Query and Field both become form fields. A later parameter with the
                            // same key overwrites the earlier one through putAll.
                            String key = ((Query)annotation).value();
                            fields.putAll(toFieldMap(key, value));
                        }
                        else if( annotation instanceof Field )
                        {
                            String key = ((Field)annotation).value();
                            fields.putAll(toFieldMap(key, value));
                        }
                    }
                }
            }

            // Checked after the parameters, because a @Path argument can supply the path or blank
            // it.
            if( path.length() == 0 ){
                Log.w("ApiRequestFactory", "api request:" + method.getName() + ", path is empty");
                throw new IllegalArgumentException("path is empty");
            }

            // ApiRequest's template already starts with a slash, so /user/info is trimmed to
            // user/info to avoid //user/info.
            if( path.charAt(0) == '/' )
            {
                path = path.substring(1);
            }
            ticket = SettingsManager.getInstance().get("User_ticket");
            Map signedParams = RequestParams.buildSignedParams(path, ticket);
            Map<String, Object> deviceParams = RequestParams.buildDeviceParams();

            // The sign goes out inside clientAuth and, cut to 16 characters, is also the key that
            // encrypts the device JSON sent as clientInfo.
            String signKey = signedParams.get("sign").toString();
            String jsonBody = ApiClient.getInstance().getGson().toJson(deviceParams);
            String clientInfo = encryptBody(jsonBody, signKey);
            String clientAuth = ApiClient.getInstance().getGson().toJson(signedParams);
            // clientAuth is already set here, so SignedOkClient keeps these headers and adds none
            // of its own.
            Observable<String> observable = apiService.postObservable(clientAuth, clientInfo, path, fields);
            return mapResponse(observable, resolveReturnType(method));
        }
    }

    /**
     * encode=false on the path keeps the slashes in values like user/info unescaped. The field map
     * is sent without further encoding of names or values.
     */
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
