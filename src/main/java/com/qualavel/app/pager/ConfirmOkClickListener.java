/*
 * Passes a dialog button click to JsEventHandler.onSecondChoice with the bound JsEvent; each
 * create call gives a new instance, so every dialog answers its own event.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

final class ConfirmOkClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private ConfirmOkClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new ConfirmOkClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JsEventHandler.onSecondChoice(event, dialog, which);
    }
}
