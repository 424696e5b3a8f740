/*
 * Base activity that keeps at most one loading dialog, created only when first needed, and adds
 * push and analytics SDK calls to the lifecycle.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.qualavel.app.c.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    void onDialogDismissed(DialogInterface dialog) {
        clearLoadingDialog();
    }

    public void showProgress(String text, boolean cancelable) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        // Each show attaches a new cancel listener; if the user cancels, onDialogDismissed drops
        // the reference, so the next showProgress builds a fresh dialog.
        this.loadingDialog.show(text, cancelable, CancelDialogListener.create(this));
    }

    protected void clearLoadingDialog() {
        this.loadingDialog = null;
    }

    /**
     * The null check makes repeat calls harmless; clearing the field afterwards means a later
     * showProgress creates a new dialog.
     */
    public void dismissProgress() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.b(this);
    }
}
