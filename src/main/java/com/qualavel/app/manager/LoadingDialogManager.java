/*
 * Keeps at most one loading dialog on screen. show dismisses any current dialog before it builds a
 * new one, and dismiss clears the reference, so a second dismiss does nothing.
 */
package com.qualavel.app.manager;

import android.content.Context;

import com.qualavel.app.c.LoadingDialog;

/**
 * JS 命令使用的加载框，同一时间只有一个
 */
public class LoadingDialogManager {

    private static LoadingDialogManager instance = new LoadingDialogManager();

    private LoadingDialog dialog;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return instance;
    }

    public void show(Context context, String text, boolean cancelable) {
        dismiss();
        dialog = new LoadingDialog(context);
        dialog.show(text, cancelable, null);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
