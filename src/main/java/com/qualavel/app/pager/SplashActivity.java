/*
 * Shows the splash layout, then after 1.5 seconds opens the configured home page in the web view
 * and finishes itself. Meanwhile it initialises push messaging and ShareManager.setupWeChat with
 * the application context.
 */
package com.qualavel.app.pager;

import android.os.Bundle;
import android.util.Log;

import com.qualavel.app.R;
import com.qualavel.app.app.ApiClient;
import com.qualavel.app.b.PushManager;
import com.qualavel.app.c.DialogUtil;
import com.qualavel.app.manager.ShareManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    private Timer timer;

    private void scheduleOpenWebView() {
        timer = new Timer(true);
        // Timer(true) runs the task on a daemon thread, and the home URL is read when the task
        // fires, not when it is scheduled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String url = ApiClient.getInstance().getConfig().getApiHomeUrl();
                DialogUtil.openWebView(SplashActivity.this, url);
                SplashActivity.this.finish();
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_splash);
        scheduleOpenWebView();
        //注册消息推送
        PushManager.getInstance().init(getApplicationContext());
        //初始化微信
        ShareManager.getInstance().setupWeChat(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the pending task, so leaving within 1.5 seconds does not open the web
        // view later.
        timer.cancel();
        Log.d(TAG, "onDestroy()");
    }
}
