package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class ReloadRunnable implements Runnable {

    private final JsEvent event;

    private ReloadRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new ReloadRunnable(event);
    }

    @Override
    public void run() {
        // Shows the alert dialog for this event once the runnable executes.
        JsEventHandler.showAlertDialog(event);
    }
}
