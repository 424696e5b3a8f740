/*
 * Reads the API host url, home url and channel from string resources through the given context;
 * the version name is a fixed string and needs no context.
 */
package com.qualavel.app.app;

import android.content.Context;

import com.qualavel.app.R;

/**
 * 程序的配置
 */
public class AppConfig {

    private Context context;

    public AppConfig(Context context){
        this.context=context;
    }

    /**
     * 获取当前应用的版本号 like 1.0.0
     * @return
     */
    public static String getVersionName(){
        return "1.5.0";
    }

    public String getApiHostUrl(){
        return context.getResources().getString(R.string.api_host_url);
    }

    public String getApiHomeUrl(){
        return context.getResources().getString(R.string.api_home_url);
    }

    /**
     * 获取到当前的渠道
     * @return
     */
    public String getChannel(){
        return context.getResources().getString(R.string.app_channel);
    }
}
