/*
 * Returns the default display's pixel size, read once on first use through ApiClient's context and
 * reused afterwards, so later size changes are not picked up.
 */
package com.qualavel.app.c;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qualavel.app.app.ApiClient;

public class ScreenMetrics {

	private static DisplayMetrics metrics;


	public static int getWidth() {
		return getMetrics().widthPixels;  // 屏幕宽度（像素）
	}

	public static int getHeight() {
		return getMetrics().heightPixels;  // 屏幕高度（像素）
	}


	private static DisplayMetrics getMetrics() {
		if (metrics == null) {
			metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) ApiClient.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		return metrics;
	}
}
