// Stand-in for the Umeng analytics SDK: the page visits are logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /** A screen is paused. */
    public static void a(Context context) {
        Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }

    /** A screen is resumed. */
    public static void b(Context context) {
        Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }
}
