package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;

/* Lambda */ final class RefreshRunnable implements Runnable {

    private final JsEvent event;

    private RefreshRunnable(JsEvent event) {
        this.event = event;
    }

    public static Runnable create(JsEvent event) {
        return new RefreshRunnable(event);
    }

    @Override
    public void run() {
        // Defers showing the confirm dialog for this event until the runnable is run.
        JsEventHandler.showConfirmDialog(event);
    }
}
