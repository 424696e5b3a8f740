/*
 * ShareManager callback for LoginActivity: when a share completes, it calls the activity's
 * showShareSuccess rather than replying to a JsEvent as ShareStateCallback does.
 */
package com.qualavel.app.pager;

import com.qualavel.app.manager.ShareManager;

final class ShareToastCallback implements ShareManager.ShareCallback {

    private final LoginActivity activity;

    private ShareToastCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public static ShareManager.ShareCallback create(LoginActivity activity) {
        return new ShareToastCallback(activity);
    }

    @Override
    public void onShared() {
        this.activity.showShareSuccess();
    }
}
