/*
 * Dismiss listener installed by LoadingDialog.show that forwards each dismiss to the dialog, which
 * stops and releases any spinner it still holds.
 */
package com.qualavel.app.c;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnDismissListener {
	
	private final LoadingDialog dialog;

	private LoadingDismissListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public static DialogInterface.OnDismissListener create(LoadingDialog dialog) {
		return new LoadingDismissListener(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		dialog.onDialogDismiss(dialogInterface);
	}
}
