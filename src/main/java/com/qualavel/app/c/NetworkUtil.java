/*
 * Describes the current connection as a label: wifi, a carrier name for mobile data, or an empty
 * string otherwise.
 */
package com.qualavel.app.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * 根据 IMSI 判断运营商
     *
     * @param context
     * @return
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int testPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
        String imsi;
        // Without READ_PHONE_STATE the IMSI is treated as unknown instead of being read.
        if (testPermission != PackageManager.PERMISSION_GRANTED) {
            imsi = null;
        } else {
            imsi = telephonyManager.getSubscriberId();
        }
        // 中国移动:46000,46002 ; 中国联通:46001 ; 中国电信:46003;
        if (imsi != null) {
            // Matches the IMSI by its first five digits, e.g. an IMSI starting 46002 gives the
            // first carrier; unknown prefixes and a missing IMSI fall through to the generic
            // mobile label.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return "中国移动";
            } else if (imsi.startsWith("46001")) {
                return "中国联通";
            } else if (imsi.startsWith("46003")) {
                return "中国电信";
            }
        }
        return "移动4G";
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only wifi and mobile types are named; no active network, any other type or a missing
            // ConnectivityManager gives an empty string.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return getCarrierName(context);
            }
        }
        return "";
    }
}
