// Stand-in for the Umeng push SDK's UmengRegistrar: reports the registration id that the
// PushAgent stand-in gave this device once push was enabled ("" before that).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
    static final String KEY = "registration_id";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY, "");
    }
}
