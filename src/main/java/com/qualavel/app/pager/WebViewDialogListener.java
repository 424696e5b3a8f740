/*
 * Holds a WebViewActivity and turns a dialog button click into a call to the static
 * WebViewActivity.onDialogButtonClick, passing the activity, the dialog and the clicked button
 * index.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;

final class WebViewDialogListener implements DialogInterface.OnClickListener {

    private final WebViewActivity activity;

    private WebViewDialogListener(WebViewActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(WebViewActivity activity) {
        return new WebViewDialogListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewActivity.onDialogButtonClick(this.activity, dialog, which);
    }
}
