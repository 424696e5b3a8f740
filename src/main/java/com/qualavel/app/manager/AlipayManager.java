/*
 * Runs an Alipay payment through the SDK's PayTask on a new thread, off the main thread. It pulls
 * the numeric resultStatus out of the returned text, then posts that code to the caller's callback
 * on the main thread through a shared Handler.
 */
package com.qualavel.app.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.qualavel.app.c.StorageHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付：订单交给支付宝 SDK（子线程），结果码回到主线程
 */
public class AlipayManager {

    private static AlipayManager instance = new AlipayManager();

    /**
     * Captures the digits between the braces, for example resultStatus={123} gives 123. The
     * capture may be empty.
     */
    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AlipayManager() {
    }

    public static AlipayManager getInstance() {
        return instance;
    }

    public void pay(final Context context, final String order, final PayCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity, or this cast throws on the worker thread.
                String result = new PayTask((Activity) context).pay(order, true);
                Log.d("AlipayManager", "pay result:" + result);
                Matcher matcher = RESULT_STATUS.matcher(result == null ? "" : result);
                // A null result is matched as empty text, so it finds nothing and the status is 0,
                // as is any reply without the pattern.
                final int status = matcher.find() ? StorageHelper.parseIntSafe(matcher.group(1)) : 0;
                // Posting to the main looper lets the callback touch UI safely.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }
        }).start();
    }

    public interface PayCallback {
        void onResult(int status);
    }
}
