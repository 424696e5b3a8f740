/*
 * Cancel listener installed by LoadingDialog.show: on cancel it calls back into the dialog with
 * the caller's listener, which may be null, so the caller is notified before the spinner stops.
 */
package com.qualavel.app.c;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	
	private final LoadingDialog dialog;

	private final DialogInterface.OnCancelListener listener;

	private LoadingCancelListener(LoadingDialog dialog, DialogInterface.OnCancelListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	public static DialogInterface.OnCancelListener create(LoadingDialog dialog, DialogInterface.OnCancelListener listener) {
		return new LoadingCancelListener(dialog, listener);
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		dialog.onDialogCancel(listener, dialogInterface);
	}
}
