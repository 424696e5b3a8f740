/*
 * Singleton for user-level tasks: it reads the device Android ID, checks the startup config for a
 * newer app version and offers a download, and saves or clears the login ticket and user info
 * through SettingsManager. It also binds or unbinds the push token. init must run first, because
 * getAndroidId reads the stored context.
 */
package com.qualavel.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.qualavel.app.a.LoginResult;
import com.qualavel.app.api.CommonApi;
import com.qualavel.app.app.ApiClient;
import com.qualavel.app.b.PushManager;
import com.qualavel.app.c.DialogUtil;
import com.qualavel.app.e.JsEvent;
import com.qualavel.app.http.ApiRequestFactory;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 用户系统：登录信息、版本更新
 */
public class UserManager {

    private static UserManager instance = new UserManager();

    /**
     * Set by init. Until then it is null, and getAndroidId throws.
     */
    private Context context;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 设备的 Android ID
     */
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 打开页面时检查更新，没有新版本不提示
     */
    public void checkUpdate(final Activity activity) {
        // Replies are observed on the main thread because the handler may show a dialog.
        ApiRequestFactory.getInstance().create(CommonApi.class).getStartupConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> result) {
                        String url = (String) result.get("url");
                        // The dialog opens only when update is exactly Boolean true and a url is
                        // present, so the string "true" is ignored. A missing force_update keeps
                        // the dialog cancelable; for example update=true with no force_update
                        // gives cancelable true.
                        if (Boolean.TRUE.equals(result.get("update")) && url != null) {
                            showUpdateDialog(activity, "发现新版本请更新", url, !Boolean.TRUE.equals(result.get("force_update")));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable tr) {
                        // Errors are only logged, and the user sees nothing.
                        Log.e("UserManager", "check update error", tr);
                    }
                });
    }

    /**
     * 更新提示；url 为空时只提示信息
     */
    public void showUpdateDialog(final Context context, String msg, final String url, boolean cancelable) {
        DialogInterface.OnClickListener confirm = null;
        if (!TextUtils.isEmpty(url)) {
            confirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog context must be an Activity, or this cast throws when the button
                    // is clicked.
                    downloadApk((Activity) context, url);
                }
            };
        }
        // A cancel button appears only when the dialog is cancelable and a url exists. Otherwise a
        // single-button alert is shown, with a null confirm listener when there is no url.
        if (cancelable && confirm != null) {
            DialogUtil.showAlertWithCancel(context, "版本更新", msg, confirm, null);
        } else {
            DialogUtil.showAlert(context, "版本更新", msg, confirm);
        }
    }

    /**
     * 下载新版本 apk（存储权限授予后由 WebViewActivity 再次调用）
     */
    public void downloadApk(Activity activity, String url) {
        SettingsManager.getInstance().put("downloadUrl", url);
        SettingsManager.getInstance().commit();
        ApkDownloadManager.getInstance().requestDownload(activity, url, "qualavel");
    }

    /**
     * The ticket and the user, serialized with Gson, are stored and committed before bindToken, so
     * binding runs with the ticket already saved.
     */
    public void saveLoginInfo(String openId, LoginResult result) {
        SettingsManager.getInstance().put("User_ticket", result.ticket);
        SettingsManager.getInstance().put("User_info", ApiClient.getInstance().getGson().toJson(result.user));
        SettingsManager.getInstance().commit();
        PushManager.getInstance().bindToken();
    }

    public void clearLoginInfo() {
        // 解绑时仍需带上当前的 ticket
        PushManager.getInstance().unbindToken();
        SettingsManager.getInstance().remove("User_ticket");
        SettingsManager.getInstance().remove("User_info");
        SettingsManager.getInstance().commit();
    }

    public void confirmLogout(Context context, final JsEvent event) {
        DialogUtil.showAlertWithCancel(context, "提示", "确定退出登录吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearLoginInfo();
                // Only the confirm button clears login and answers the JS event. The cancel
                // listener is null, so cancel sends no reply.
                event.resultListener.onJSEventResult(event, "{state:0}");
            }
        }, null);
    }
}
