/*
 * Keeps one lazily built instance per process, bound to the application context so it holds no
 * activity, and signs out by overwriting the token that AppPreferences stores.
 */
package com.sollerix.android.attendee.network;

import android.content.Context;

import com.sollerix.android.attendee.utils.AppPreferences;

/**
 * Session actions shared by the screens.
 */
public class ApiHelper {

    private static ApiHelper instance;

    private final Context context;

    private ApiHelper(Context context) {
        this.context = context;
    }

    public static synchronized ApiHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used; later calls ignore theirs.
            instance = new ApiHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Forgets the saved session token, so the next requests go out signed out.
     */
    public void logout() {
        AppPreferences.getInstance(context).saveToken("", 0, false);
    }
}
