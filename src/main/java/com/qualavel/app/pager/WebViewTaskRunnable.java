package com.qualavel.app.pager;

/* Lambda */ final class WebViewTaskRunnable implements Runnable {

    private final WebViewActivity$1 task;

    private WebViewTaskRunnable(WebViewActivity$1 task) {
        this.task = task;
    }

    public static Runnable create(WebViewActivity$1 task) {
        return new WebViewTaskRunnable(task);
    }

    @Override
    public void run() {
        // Retries the page load on the captured task when this runnable runs.
        this.task.retryLoad();
    }
}
