/*
 * Wraps JsEventHandler.showMessageToast for one JsEvent in a Runnable, letting the caller choose
 * on which thread and when the message is shown.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

final class ShowToastRunnable implements Runnable {

    private final JsEvent event;

    private ShowToastRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new ShowToastRunnable(event);
    }

    @Override
    public void run() {
        JsEventHandler.showMessageToast(event);
    }
}
