/*
 * Application entry point that sets up the process-wide services in onCreate, in order: the image
 * loader, persistent settings, the catch-all JS event handler, the user, payment and login
 * managers, and last the API client. It also exposes the running instance through a static getter.
 */
package com.qualavel.app.app;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qualavel.app.e.JSEventHandlerManager;
import com.qualavel.app.manager.UserManager;
import com.qualavel.app.manager.WechatLoginManager;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.manager.WechatPayManager;
import com.qualavel.app.pager.JsEventHandler;

public class TGApplication extends Application{
    private static TGApplication instance;

    public static TGApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TGApplication", "BM Application start now");

        initImageLoader();

        //持久化设置
        SettingsManager.getInstance().init(getApplicationContext());

        // 注册全部事件
        JSEventHandlerManager.register("*", new JsEventHandler());

        //用户系统
        UserManager.getInstance().init(getApplicationContext());

        // 微信支付
        WechatPayManager.getInstance().register(getApplicationContext());

        // 微信登录
        WechatLoginManager.getInstance().init(getApplicationContext());

        // Assigned only after the manager inits above, so getInstance returns null while they run.
        instance = this;

        // ApiClient receives the context last; anything reading its context or config before this
        // point sees a null context.
        ApiClient.getInstance().init(getApplicationContext());
    }

    private void initImageLoader() {
        // Image loading runs at thread priority 3, keeps one size per image in memory, names disk
        // files by MD5 and caps the disk cache at 52,428,800 bytes (50 MiB); LIFO order serves the
        // newest requests first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }
}
