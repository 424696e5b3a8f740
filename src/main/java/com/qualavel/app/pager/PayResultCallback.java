/*
 * Receives the integer payment status from AlipayManager and forwards it, together with the
 * JsEvent captured at creation, to JsEventHandler.onPayResult, linking the result to that event.
 */
package com.qualavel.app.pager;

import com.qualavel.app.e.JsEvent;
import com.qualavel.app.manager.AlipayManager;

final class PayResultCallback implements AlipayManager.PayCallback {

    private final JsEvent event;

    private PayResultCallback(JsEvent event) {
        this.event = event;
    }

    public static AlipayManager.PayCallback create(JsEvent event) {
        return new PayResultCallback(event);
    }

    @Override
    public void onResult(int status) {
        JsEventHandler.onPayResult(event, status);
    }
}
