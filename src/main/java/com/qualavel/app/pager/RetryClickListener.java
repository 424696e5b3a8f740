package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class RetryClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private RetryClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new RetryClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends clicks to the first-choice handler, passing the dialog and button index along
        // unchanged.
        JsEventHandler.onFirstChoice(event, dialog, which);
    }
}
