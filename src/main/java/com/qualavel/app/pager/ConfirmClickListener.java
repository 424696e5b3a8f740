package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private ConfirmClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new ConfirmClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forwards the click, with the dialog and button index, to the first-button handler for
        // this event.
        JsEventHandler.onFirstButtonClick(event, dialog, which);
    }
}
