package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class ResetRunnable implements Runnable {

    private final JsEvent event;

    private ResetRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new ResetRunnable(event);
    }

    @Override
    public void run() {
        // Shows this event's message as a toast once the runnable executes.
        JsEventHandler.showMessageToast(event);
    }
}
