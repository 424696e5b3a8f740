/*
 * Modal loading indicator that wraps a Dialog whose content is a spinning ProgressView with
 * optional text. Each show builds a fresh view and reinstalls the cancel and dismiss listeners,
 * which route back to onDialogCancel and onDialogDismiss to stop the spinner and drop the view.
 */
package com.qualavel.app.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qualavel.app.R;
import com.qualavel.app.d.ProgressView;

public class LoadingDialog {
    private Context context;

    private Dialog dialog;

    private ProgressView loadingView;

    public LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.loading_dialog);
        // Back may cancel by default, but touches outside never do.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs the caller's listener first, then stops and releases the current view.
     */
    final void onDialogCancel(DialogInterface.OnCancelListener listener, DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
        loadingView.stopSpin();
        loadingView = null;
    }

    final void onDialogDismiss(DialogInterface dialog) {
        // A dismiss after a cancel that already released the view finds null and does nothing.
        if (loadingView != null) {
            loadingView.stopSpin();
            loadingView = null;
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Restores the constructor's cancelable default for the next show.
            dialog.setCancelable(true);
        }
    }
    public void show(String text, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        // A null text takes the default loading string, while an empty text hides the label.
        if (text == null)
            text = context.getResources().getString(R.string.default_loading);
        // When show is called again while a view exists, the old spinner is stopped before the
        // view is replaced.
        if (loadingView != null) {
            loadingView.stopSpin();
        }

        loadingView = new ProgressView(context);
        loadingView.setTextVisible(!TextUtils.isEmpty(text));
        loadingView.setText(text);
        // cancelable of the dialog
        dialog.setCancelable(cancelable);
        // never cancelable by touching outside
        dialog.setCanceledOnTouchOutside(false);
        // listener of the cancel AND dismiss event
        dialog.setOnCancelListener(LoadingCancelListener.create(this, cancelListener));
        dialog.setOnDismissListener(LoadingDismissListener.create(this));
        dialog.setContentView(loadingView);
        // Calling show on a visible dialog only swaps its content.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // the new view spins whether the dialog was showing or not
        loadingView.startSpin();
    }
}
