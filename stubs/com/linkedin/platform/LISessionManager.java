// Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform.LISessionManager), not served by any registry. A
// sign-in service is not rebuilt: sign-in is never granted, and init() reports that through the AuthListener's
// onAuthError, so the app's own error path runs.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    private static final LISessionManager INSTANCE = new LISessionManager();

    private final LISession session = new LISession() {
        @Override
        public boolean isValid() {
            return false;
        }
    };

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        // showGoToAppStoreDialog is ignored here, where the LinkedIn SDK offers the store page
        // when the LinkedIn app is missing.
        listener.onAuthError(new LIAuthError("LinkedIn sign-in is not available"));
    }

    public LISession getSession() {
        return session;
    }

    /** No sign-in is ever pending, so there is no result to hand on. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
