/*
 * Turns named requests from a web page into native actions and answers them through the event's
 * resultListener. handleJSEvent capitalizes event.name, finds the declared
 * onWebViewCall<Name>(JsEvent) method by reflection and invokes it. Each handler reads
 * event.params and then either replies at once or starts a dialog, network call, payment or login,
 * handing the event to callback objects created for it. The static helpers build the later
 * JSON-like replies such as {state:0} or {index: 1}. CheckUpdate and UserLogin show the shared
 * loading dialog, and several helpers dismiss it.
 */
package com.qualavel.app.pager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.qualavel.app.a.EventHolder;
import com.qualavel.app.a.LoginResult;
import com.qualavel.app.a.PayOrder;
import com.qualavel.app.api.CommonApi;
import com.qualavel.app.app.ApiClient;
import com.qualavel.app.c.DialogUtil;
import com.qualavel.app.c.StorageHelper;
import com.qualavel.app.c.ToastUtil;
import com.qualavel.app.e.JSEventHandler;
import com.qualavel.app.e.JsEvent;
import com.qualavel.app.http.ApiRequestFactory;
import com.qualavel.app.imageview.ImagePagerActivity;
import com.qualavel.app.manager.AlipayManager;
import com.qualavel.app.manager.LoadingDialogManager;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.manager.ShareManager;
import com.qualavel.app.manager.UserManager;
import com.qualavel.app.manager.WechatLoginManager;
import com.qualavel.app.manager.WechatPayManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.android.schedulers.AndroidSchedulers;

public class JsEventHandler implements JSEventHandler {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private OkHttpClient httpClient = new OkHttpClient();

    //将字符串的首字母大写[js和java对应的方法需要大写]
    private String capitalize(String text) {
        // Returns "" for null or empty text, so a nameless event looks up plain "onWebViewCall",
        // finds nothing and gets the error reply. Otherwise only the first character is
        // upper-cased, e.g. "checkUpdate" becomes "CheckUpdate" and "downLoad" becomes "DownLoad".
        return text == null || text.length() <= 0 ? "" : text.substring(0, 1).toUpperCase() + (text.length() > 1 ? text.substring(1) : "");
    }

    static void shareToWechat(Activity activity, String title, String desc, String image, String url, JsEvent event) {
        // The fields reach ShareManager in title, desc, image, url order, with a
        // ShareStateCallback created for this event.
        ShareManager.getInstance().share(activity, title, desc, image, url, ShareStateCallback.create(event));
    }

    /**
     * js操作成功如果需要回调，可以直接调用
     */
    public static void onPayResult(JsEvent event, int resultCode) {
        Log.d("AppJSEventHandler", event.name + "---" + resultCode);
        // The code is embedded as is, e.g. resultCode 0 gives {result:0}.
        event.resultListener.onJSEventResult(event, "{result:" + resultCode + "}");
    }

    /**
     * 大致比较同onPayResult，如果有错误状态，均可调用该方法
     */
    static void onEventError(JsEvent event, Throwable throwable) {
        // The throwable is not inspected: this helper dismisses the loader and sends {state:1}
        // with an empty description.
        LoadingDialogManager.getInstance().dismiss();
        event.resultListener.onJSEventResult(event, "{state:1, description :\"\"}");
    }

    /**
     * 登录成功对应方法
     */
    static void onLoginSuccess(String openId, JsEvent event, LoginResult result) {
        Log.d("AppJSEventHandler", "登录成功:id=" + result.user.id);
        // Login info is stored before the loader is dismissed and the reply is sent, so it is
        // already saved when the page sees state 0; the result's ticket becomes the description.
        UserManager.getInstance().saveLoginInfo(openId, result);
        LoadingDialogManager.getInstance().dismiss();
        event.resultListener.onJSEventResult(event, "{state:0, description:\"" + result.ticket + "\"}");
    }

    static void onError(Throwable e) {
        // Unlike onEventError, this and onWechatAuthFailure only dismiss the loader and log; the
        // page gets no reply.
        LoadingDialogManager.getInstance().dismiss();
        Log.e("AppJSEventHandler", e.toString());
    }

    static void onWechatAuthFailure(Map<String, Object> result) {
        Log.e("AppJSEventHandler", result.toString());
        LoadingDialogManager.getInstance().dismiss();
    }

    static void handleUpdateCheck(JsEvent event, Map<String, Object> result) {
        LoadingDialogManager.getInstance().dismiss();
        // The boolean casts need both update and force_update to be present in the startup config
        // map.
        boolean update = (boolean) result.get("update");
        boolean forceUpdate = (boolean) result.get("force_update");
        String url = (String) result.get("url");
        // A dialog with the URL appears only when update is true and url is non-null; the last
        // argument is false for a forced update and true otherwise. For example, update=true and
        // force_update=true gives the false variant.
        if (update && url != null) {
            if (forceUpdate)
                UserManager.getInstance().showUpdateDialog(event.webView.getContext(), "发现新版本请更新", url, false);
            else
                UserManager.getInstance().showUpdateDialog(event.webView.getContext(), "发现新版本请更新", url, true);
        } else {
            // Any other case, including update=true with no url, shows the up-to-date message with
            // an empty URL.
            UserManager.getInstance().showUpdateDialog(event.webView.getContext(), "当前已是最新版本", "", true);
        }
    }

    static void onFirstButtonClick(JsEvent event, DialogInterface dialog, int which) {
        // Replies {index: 0} whatever the dialog and which are; onFirstChoice sends the same, and
        // onSecondChoice sends {index: 1}.
        event.resultListener.onJSEventResult(event, String.format("{index: %d}", 0));
    }

    static void handleWechatLogin(JsEvent event, Map<String, Object> result) {
        String openId = (String) result.get("openid");
        Log.d("AppJSEventHandler", ApiClient.getInstance().getGson().toJson(result));
        // The whole auth result map is serialized with the shared Gson and sent to loginByInfo
        // with type 1. The success action is created with the openid and event, the same values
        // onLoginSuccess takes.
        ApiRequestFactory.getInstance().create(CommonApi.class).loginByInfo(1, ApiClient.getInstance().getGson().toJson(result)).observeOn(AndroidSchedulers.mainThread()).subscribe(LoginResultAction.create(openId, event), EventErrorAction.create(event));
        Log.d("AppJSEventHandler", "wechat login success, user info:" + result);
    }

    static void sendSuccessState(JsEvent event) {
        event.resultListener.onJSEventResult(event, "{state:0}");
    }

    static void onFirstChoice(JsEvent event, DialogInterface dialog, int which) {
        event.resultListener.onJSEventResult(event, String.format("{index: %d}", 0));
    }

    static void showMessageToast(JsEvent event) {
        ToastUtil.showToast(event.webView.getContext(), (String) event.params.get("message"));
        // Replies with an empty object right away, without waiting for the toast.
        event.resultListener.onJSEventResult(event, "{}");
    }

    static void onSecondChoice(JsEvent event, DialogInterface dialog, int which) {
        event.resultListener.onJSEventResult(event, String.format("{index: %d}", 1));
    }

    static void showAlertDialog(JsEvent event) {
        DialogUtil.showAlert(event.webView.getContext(), (String) event.params.get("title"), (String) event.params.get("message"), AlertOkClickListener.create(event));
    }

    static void showConfirmDialog(JsEvent event) {
        // Both button listeners are created for this event; title and message come straight from
        // params.
        DialogUtil.showAlertWithCancel(event.webView.getContext(), (String) event.params.get("title"), (String) event.params.get("message"), ConfirmOkClickListener.create(event), ConfirmCancelClickListener.create(event));
    }

    /**
     * js统一入口[ 通过反射获取对应的方法执行，如果没有对应的方法或执行出错则返回错误 ]
     */
    @Override
    public void handleJSEvent(JsEvent event) {
        //一个JsEvent有四个字段(名字name, 容器webView, 参数params, 回调resultListener)
        try {
            // Lookup is by exact name with a single JsEvent parameter on the runtime class. For
            // example, "viewImage" resolves to onWebViewCallViewImage, while "viewimage" finds no
            // method.
            Method method = this.getClass().getDeclaredMethod("onWebViewCall" + capitalize(event.name), JsEvent.class);
            method.invoke(this, event);
        } catch (Exception e) {
            // A missing handler and an exception thrown inside one (which invoke wraps) both land
            // here, so the page gets the same error reply either way.
            Log.e("AppJSEventHandler", "", e);
            //调用失败，告知web调用错误
            event.resultListener.onJSEventResult(event, "{error: -1, msg:\"js callback error\"}");
        }
    }

    protected void onWebViewCallAlert(JsEvent event) {
        // Alert, Confirm, Share and Toast post their work to the UI thread of the hosting
        // Activity; when the context is not an Activity, nothing is shown and no reply is sent.
        if (event.webView.getContext() instanceof Activity) {
            Activity activity = (Activity) event.webView.getContext();
            //在主线程中运行
            activity.runOnUiThread(ShowAlertRunnable.create(event));
        }
    }

    /**
     * 该方法名字所谓首字母大写后完全与该名字相同
     */
    protected void onWebViewCallCheckUpdate(JsEvent event) {
        // The loading dialog is shown before the startup config request. The result arrives on the
        // main thread in UpdateCheckAction, and failures go to ErrorLogAction.
        LoadingDialogManager.getInstance().show(event.webView.getContext(), "", true);
        ApiRequestFactory.getInstance()
                .create(CommonApi.class)
                .getStartupConfig()
                //在主线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                //订阅数据
                .subscribe(UpdateCheckAction.create(event), ErrorLogAction.getInstance());
    }

    protected void onWebViewCallClose(JsEvent event) {
        if (event.webView.getContext() instanceof Activity) {
            Activity activity = (Activity) event.webView.getContext();
            // Finishes the host screen without replying.
            activity.finish();
        }
    }

    protected void onWebViewCallConfirm(JsEvent event) {
        if (event.webView.getContext() instanceof Activity) {
            Activity activity = (Activity) event.webView.getContext();
            activity.runOnUiThread(ShowConfirmRunnable.create(event));
        }
    }

    protected void onWebViewCallDownLoad(JsEvent event) {
        String url = (String) event.params.get("downloadUrl");
        // name is only logged. A null downloadUrl does nothing, the cast needs an Activity
        // context, and no reply is sent in either case.
        String name = (String) event.params.get("name");
        Log.d("AppJSEventHandler", "url:" + url + "-----name:" + name);
        if (url != null) {
            // 与更新弹框相同：先申请存储权限，保存为 qualavel.apk
            UserManager.getInstance().downloadApk((Activity) event.webView.getContext(), url);
        }
    }

    /**
     * @param event js操作返回给Android端的event
     */
    protected void onWebViewCallLog(JsEvent event) {
        //日志输出H5返回的信息
        Log.d("[H5 Log]", (String) event.params.get("msg"));
        event.resultListener.onJSEventResult(event, "{}");
    }

    protected void onWebViewCallOpen(JsEvent event) {
        // Opens the url through DialogUtil.openWebView and acknowledges at once with {}.
        DialogUtil.openWebView(event.webView.getContext(), (String) event.params.get("url"));
        event.resultListener.onJSEventResult(event, "{}");
    }

    protected void onWebViewCallPay(JsEvent event) {
        Double payType = (Double) event.params.get("channel");
        String data = (String) event.params.get("data");
        // Channel 1 goes to AlipayManager with a result callback for this event and channel 7 goes
        // to WechatPayManager. Other values do nothing and send no reply.
        if (payType == 1) {//支付宝
            AlipayManager.getInstance().pay(event.webView.getContext(), data, PayResultCallback.create(event));
        }
        if (payType == 7) {//微信
            // WechatPayManager.pay receives only the order parsed from the data JSON, so the event
            // is parked in EventHolder before the call.
            EventHolder.getInstance().setEvent(event);
            PayOrder payOrder = ApiClient.getInstance().getGson().fromJson(data, PayOrder.class);
            WechatPayManager.getInstance().pay(payOrder);
        }
    }

    protected void onWebViewCallRefresh(JsEvent event) {
        ToastUtil.showToast(event.webView.getContext(), "刷新");
        // No reply is sent; the page is reloaded after the toast.
        event.webView.reload();
    }

    protected void onWebViewCallShare(JsEvent event) {
        // Missing fields stay null and are passed on as they are.
        String title = (String) event.params.get("title");
        String content = (String) event.params.get("content");
        String url = (String) event.params.get("url");
        String image = (String) event.params.get("image");
        if (event.webView.getContext() instanceof Activity) {
            Activity activity = (Activity) event.webView.getContext();
            activity.runOnUiThread(ShowShareRunnable.create(activity, title, content, image, url, event));
        }
    }

    protected void onWebViewCallToast(JsEvent event) {
        if (event.webView.getContext() instanceof Activity) {
            Activity activity = (Activity) event.webView.getContext();
            //在主线程中运行
            activity.runOnUiThread(ShowToastRunnable.create(event));
        }
    }

    protected void onWebViewCallUserLogin(JsEvent event) {
        Log.d("AppJSEventHandler", "我被调用了");
        // The loader is shown, and any stored login is dropped so the new login replaces it.
        LoadingDialogManager.getInstance().show(event.webView.getContext(), "", true);
        //该参数有值表示已经登录过
        if (SettingsManager.getInstance().hasUserInfo()) {
            UserManager.getInstance().clearLoginInfo();
        }
        Double userType = (Double) event.params.get("type");
        // Only type 1 starts WechatLoginManager.login, with an auth callback bound to this event
        // and a shared failure callback; other values start no login and send no reply.
        if (userType == 1) {//微信登录
            WechatLoginManager.getInstance().login(WechatAuthCallback.create(event), WechatAuthFailureCallback.getInstance());
        }
    }

    protected void onWebViewCallUserLogout(JsEvent event) {
        UserManager.getInstance().confirmLogout(event.webView.getContext(), event);
    }

    protected void onWebViewCallViewImage(JsEvent event) {
        List<String> images = (List<String>) event.params.get("images");
        // 页面传来的数字经 Gson 解析为 Double（如 1.0）
        Object rawIndex = event.params.get("index");
        // A number is truncated, so 2.0 gives 2; anything else goes through its string form to
        // StorageHelper.parseIntSafe, e.g. the text "3".
        int index = rawIndex instanceof Number ? ((Number) rawIndex).intValue() : StorageHelper.parseIntSafe(String.valueOf(rawIndex));
        // An absent or empty list opens nothing, and no reply is sent in any case.
        if (images != null && images.size() > 0) {
            Intent intent = new Intent(event.webView.getContext(), ImagePagerActivity.class);
            // The copy is needed because ArrayList is Serializable and matches putExtra(String,
            // Serializable), which a plain List would not.
            intent.putExtra("image_urls", new ArrayList<String>(images));
            intent.putExtra("image_index", index);
            event.webView.getContext().startActivity(intent);
        }
    }

}
