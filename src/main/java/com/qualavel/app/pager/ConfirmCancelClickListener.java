/*
 * Passes a click on a dialog button to JsEventHandler.onFirstChoice along with the JsEvent bound
 * at creation; ConfirmOkClickListener sends the other choice to onSecondChoice for the same event.
 */
package com.qualavel.app.pager;

import android.content.DialogInterface;

import com.qualavel.app.e.JsEvent;

final class ConfirmCancelClickListener implements DialogInterface.OnClickListener {

    private final JsEvent event;

    private ConfirmCancelClickListener(JsEvent event) {
        this.event = event;
    }

    public static DialogInterface.OnClickListener create(JsEvent event) {
        return new ConfirmCancelClickListener(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JsEventHandler.onFirstChoice(event, dialog, which);
    }
}
