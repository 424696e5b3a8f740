/*
 * ShareManager callback that calls JsEventHandler.sendSuccessState for the captured JsEvent once a
 * share completes; it implements only onShared, so it reports only success.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.manager.ShareManager;

final class ShareStateCallback implements ShareManager.ShareCallback {

    private final JsEvent event;

    private ShareStateCallback(JsEvent event) {
        this.event = event;
    }

    public static ShareManager.ShareCallback create(JsEvent event) {
        return new ShareStateCallback(event);
    }

    @Override
    public void onShared() {
        JsEventHandler.sendSuccessState(event);
    }
}
