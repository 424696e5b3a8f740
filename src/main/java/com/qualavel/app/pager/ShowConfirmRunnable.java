/*
 * Wraps JsEventHandler.showConfirmDialog for one JsEvent in a Runnable, so the caller decides on
 * which thread and when the confirm dialog appears.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

final class ShowConfirmRunnable implements Runnable {

    private final JsEvent event;

    private ShowConfirmRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new ShowConfirmRunnable(event);
    }

    @Override
    public void run() {
        JsEventHandler.showConfirmDialog(event);
    }
}
