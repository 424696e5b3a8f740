/*
 * Wraps JsEventHandler.showAlertDialog for one JsEvent in a Runnable, so the caller chooses on
 * which thread and when the dialog is shown.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

final class ShowAlertRunnable implements Runnable {

    private final JsEvent event;

    private ShowAlertRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new ShowAlertRunnable(event);
    }

    @Override
    public void run() {
        JsEventHandler.showAlertDialog(event);
    }
}
