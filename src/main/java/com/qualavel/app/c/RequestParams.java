/*
 * Builds extra request payloads as maps and as their Gson JSON: a signed set per request (ticket,
 * random nonce, signature and timed token, both tied to one request id) and a device profile.
 * Device fields are looked up on first use and kept in static fields for the process, so the
 * network label reflects the connection at that first call. ApiClient must be initialized before
 * the device profile is built.
 */
package com.qualavel.app.c;

import android.os.Build;

import com.qualavel.app.app.ApiClient;
import com.qualavel.app.app.AppConfig;
import com.qualavel.app.manager.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 表单提交参数
 */
public class RequestParams {
    private static int requestCounter = 0;
    private static String deviceId;
    private static String channel = null;
    private static String network = null;
    private static String appId;

    /**
     * 表单参数序列化
     *
     * @param url
     * @param ticket
     * @return
     */
    public static String encodeParams(String url, String ticket) {
        return ApiClient.getInstance().getGson().toJson(buildSignedParams(url, ticket));
    }

    /**
     * 序列化
     */
    public static String encodeDeviceInfo() {
        return ApiClient.getInstance().getGson().toJson(buildDeviceParams());
    }

    public static synchronized int nextRequestId() {
        // The counter starts at the current Unix time in seconds and then increments, e.g. a first
        // call at 5,000,900 ms returns 5000 and the next returns 5001; synchronized keeps ids
        // unique across threads.
        if (requestCounter == 0)
            requestCounter = (int) (System.currentTimeMillis() / 1000);
        return requestCounter++;
    }

    /**
     * 获取签名信息
     *
     * @param url    请求的url
     * @param ticket
     * @return
     */
    public static Map<String, Object> buildSignedParams(String url, String ticket) {
        Map<String, Object> params = new HashMap<String, Object>();
        // 32 hex characters: the UUID without its dashes.
        String random = UUID.randomUUID().toString().replace("-", "");
        // The same id feeds both sign and code, so the two describe one request.
        int requestId = nextRequestId();
        params.put("ticket", ticket);
        params.put("rd", random);
        params.put("sign", SignUtils.sign(url, requestId, random));
        params.put("code", SignUtils.generateToken(requestId));
        return params;
    }

    /**
     * 获取本地信息
     *
     * @return
     */
    public static Map<String, Object> buildDeviceParams() {
        if (deviceId == null)
            initDeviceId();
        if (network == null)
            initNetwork();
        if (channel == null)
            channel = loadChannel();
        if (appId == null) {
            initAppId();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appVer", AppConfig.getVersionName());
        params.put("clientType", "android");
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);
        params.put("screen", ScreenMetrics.getWidth() + "x" + ScreenMetrics.getHeight());
        params.put("did", RequestParams.deviceId);

        params.put("aid", RequestParams.appId);
        params.put("channel", channel);
        // Raw offset in seconds, ignoring daylight saving, e.g. UTC+8 gives 28800.
        params.put("tz", TimeZone.getDefault().getRawOffset() / 1000);
        params.put("net", network);
        return params;
    }

    /**
     * 获取当前设备的id
     */
    public static void initDeviceId() {
        deviceId = StorageHelper.findCachedId();
        // A missing cached id, or one of 10 characters or fewer, is replaced by a new 32-character
        // id and persisted.
        if (deviceId == null || deviceId.length() <= 10) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            StorageHelper.persistId(deviceId);
        }
    }

    public static void initAppId() {
        appId = UserManager.getInstance().getAndroidId();
    }

    private static String loadChannel() {
        return ApiClient.getInstance().getConfig().getChannel();
    }

    private static void initNetwork() {

        network = NetworkUtil.getNetworkType(ApiClient.getInstance().getContext());
    }
}
