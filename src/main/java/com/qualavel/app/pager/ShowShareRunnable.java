/*
 * Captures what a share needs (the activity, title, content, image URL, link URL and JsEvent) so
 * that JsEventHandler.shareToWechat can run later, wherever the runnable is posted. All fields are
 * final and set once through create.
 */
package com.qualavel.app.pager;

import android.app.Activity;

import com.qualavel.app.e.JsEvent;

final class ShowShareRunnable implements Runnable {

    private final Activity activity;
    private final String title;
    private final String content;
    private final String imageUrl;
    private final String url;
    private final JsEvent event;

    private ShowShareRunnable(Activity activity, String title, String content, String imageUrl, String url, JsEvent event) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
        this.event = event;
    }

    public static Runnable create(Activity activity, String title, String content, String imageUrl, String url, JsEvent event) {
        return new ShowShareRunnable(activity, title, content, imageUrl, url, event);
    }

    @Override
    public void run() {
        // Values pass through unchanged and in constructor order; none is checked here, so a null
        // argument reaches the handler as is.
        JsEventHandler.shareToWechat(activity, title, content, imageUrl, url, event);
    }
}
