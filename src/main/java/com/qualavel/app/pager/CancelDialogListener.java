/*
 * Forwards a dialog cancel to the owning BaseActivity's onDialogDismissed, which drops its
 * loading-dialog reference so a later showProgress starts with a new dialog.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    private final BaseActivity activity;

    private CancelDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnCancelListener create(BaseActivity activity) {
        return new CancelDialogListener(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.onDialogDismissed(dialog);
    }
}
