/*
 * Turns a dialog button click into a call to JsEventHandler.onFirstButtonClick, passing along the
 * JsEvent captured at creation so the handler knows which event the dialog belongs to.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

final class AlertOkClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private AlertOkClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new AlertOkClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JsEventHandler.onFirstButtonClick(event, dialog, which);
    }
}
