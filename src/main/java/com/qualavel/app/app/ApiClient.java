/*
 * Process-wide holder for the application context, a shared Gson, the AppConfig and Retrofit
 * RestAdapters built per endpoint. init must run first, because getContext is null before it and
 * AppConfig reads its resources through that context.
 */
package com.qualavel.app.app;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;

public class ApiClient {

    private static ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    private Gson gson = new Gson();

    /**
     * 按 endpoint 查找的 RestAdapter
     */
    private Map<String, RestAdapter> adapters = new HashMap<>();
    private Context context;

    private AppConfig config;

    public RestAdapter getRestAdapter(String apiUrl) {
        // Looks up an adapter for the endpoint; when none is mapped, a new one with request
        // logging off is built and returned.
        RestAdapter adapter = adapters.get(apiUrl);
        if (adapter == null) {
            RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(apiUrl);
            builder.setLogLevel(RestAdapter.LogLevel.NONE);
            adapter = builder.build();

        }
        return adapter;
    }


    public ApiClient() {}

    public Context getContext() {
        return context;
    }

    public Gson getGson(){
        return gson;
    }

    public void init(Context context) {
        this.context = context;
        this.getConfig();
    }

    public AppConfig getConfig(){
        // Built only once, so an AppConfig created before init keeps a null context.
        if(config==null){
            config=new AppConfig(getContext());
        }
        return config;
    }


}
