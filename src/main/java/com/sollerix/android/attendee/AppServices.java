/*
 * Builds the app-wide service objects from a context: an AuthStore and the system
 * ConnectivityManager, alongside default shared preferences held in a static field.
 */
package com.sollerix.android.attendee;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public class AppServices {

    private Context context;

    /**
     * Initialized when the class loads, from MyApplication.getInstance(), so the class must not
     * load before MyApplication.onCreate has set the instance.
     */
    private static SharedPreferences preferences = PreferenceManager
            .getDefaultSharedPreferences(MyApplication.getInstance());

    public final AuthStore authStore;

    private ConnectivityManager connectivityManager;

    public AppServices(Context context) {
        this.context = context;
        authStore = new AuthStore(this.context);
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
