/*
 * Registers the device with the Umeng push service and reports its device token to the server.
 * init enables push and polls every five seconds until a registration id appears, then syncToken
 * sends it as a bind when settings hold a logged-in user and as an upload otherwise. bindToken and
 * unbindToken reuse the stored token, any request is skipped while that token is empty, and
 * results are only logged on the main thread.
 */
package com.qualavel.app.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.qualavel.app.api.CommonApi;
import com.qualavel.app.http.ApiRequestFactory;
import com.qualavel.app.manager.SettingsManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;

public class PushManager {

    static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }
    private String deviceToken;
    private PushManager() {
    }

    CommonApi commonApi;

    {
        // Runs when the singleton is constructed, so the API proxy exists before any upload is
        // attempted.
        ApiRequestFactory factory = ApiRequestFactory.getInstance();
        commonApi = factory.create(CommonApi.class);
    }
    private Context context;

    /**
     * 同步 device token
     *
     * @param action bind | unbind | upload
     * @param token
     */
    private void uploadToken(String action, String token) {
        // A null or empty token sends nothing, e.g. a bindToken call made before the first
        // registration id arrives.
        if (!TextUtils.isEmpty(token)) {
            commonApi.uploadPushToken(token, action).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TokenSuccessAction.create(token, action), TokenErrorAction.getInstance());
        }
    }

    /**
     * 上传token 成功
     *
     * @param token
     * @param action
     * @param data
     */
    static void onTokenUploaded(String token, String action, Map data) {
        Log.d("PushManager", "set token succeed, token:" + token + ", action:" + action);
    }

    static void onTokenUploadError(Throwable tr) {
        Log.e("PushManager", "set token error", tr);
    }

    public void init(final Context context) {

        this.context = context;
        PushAgent.getInstance(context).enable();

        // 每5秒同步一次 前提是还没有得到 device token
        final Timer timer = new Timer(true);
        // Daemon timer: first run after 5 s, then every 5 s; cancelling it on the first non-empty
        // id stops the polling right after that id is synced.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                deviceToken = UmengRegistrar.getRegistrationId(context);
                if (!TextUtils.isEmpty(deviceToken)) {
                    syncToken();
                    timer.cancel();
                }
            }
        }, 5 * 1000, 5 * 1000/* 表示间隔5 秒 */);
    }

    /**
     * 同步 device token 到服务器
     */
    public void syncToken() {
        Log.d("PushManager", "get umeng device token:" + deviceToken);
        if (SettingsManager.getInstance().hasUserInfo()) {
            // 如果有登录用户信息 就直接绑定token
            bindToken();
        } else {
            uploadToken("upload", this.deviceToken);
        }
    }

    public void bindToken() {
        uploadToken("bind", deviceToken);
    }

    public void unbindToken() {
        uploadToken("unbind", deviceToken);
    }
}
