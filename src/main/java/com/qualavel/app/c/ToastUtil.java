/*
 * Shows a short toast, horizontally centered, with a y offset of -300 pixels.
 */
package com.qualavel.app.c;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String content) {
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -300);
        toast.show();
    }
}
