// Stand-in for the Umeng push SDK's PushAgent: no push service is reached. Enabling push gives
// this device a registration id, kept in the app's preferences, that UmengRegistrar then reports.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void enable() {
        if (UmengRegistrar.getRegistrationId(context).length() == 0) {
            String id = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().substring(0, 12);
            UmengRegistrar.prefs(context).edit().putString(UmengRegistrar.KEY, id).commit();
        }
    }

    public void onAppStart() {
        Log.d("PushAgent", "app start, registration id: " + UmengRegistrar.getRegistrationId(context));
    }
}
