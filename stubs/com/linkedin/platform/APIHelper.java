// Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform.APIHelper), not served by any registry. Without a
// signed-in session every request fails through the ApiListener's onApiError.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

public class APIHelper {
    private static final APIHelper INSTANCE = new APIHelper();

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        // Always fails at once on the caller's thread, where the LinkedIn SDK sends the GET with
        // the session's token and answers later through either callback.
        listener.onApiError(new LIApiError("Not signed in to LinkedIn: " + url));
    }
}
