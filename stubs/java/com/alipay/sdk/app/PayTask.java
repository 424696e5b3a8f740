// Stand-in for the Alipay SDK's PayTask: no payment is made. pay answers in Alipay's result
// format with the status unpaid (6001, cancelled by the user) unless a test's own call sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4001};memo={订单参数错误};result={}";
        }
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
