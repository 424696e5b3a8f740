package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class CancelClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private CancelClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new CancelClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends this dialog's click to the second-choice handler, along with the event that opened
        // the dialog.
        JsEventHandler.onSecondChoice(event, dialog, which);
    }
}
