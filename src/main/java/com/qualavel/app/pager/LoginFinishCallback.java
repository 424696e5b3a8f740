package com.qualavel.app.pager;

import com.qualavel.app.manager.ShareManager;

/* Lambda */ final class LoginFinishCallback implements ShareManager.ShareCallback {

    private final LoginActivity activity;

    private LoginFinishCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public static ShareManager.ShareCallback create(LoginActivity activity) {
        return new LoginFinishCallback(activity);
    }

    @Override
    public void onShared() {
        // Sharing finished from the login screen, so the activity shows its share-success
        // feedback.
        this.activity.showShareSuccess();
    }
}
