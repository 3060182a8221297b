/*
 * Gives access to the stored auth token through AppPreferences; the constructor loads the token
 * and its expiry into fields.
 */
package com.sollerix.android.attendee;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollerix.android.attendee.utils.AppPreferences;

public class AuthStore {
    private String token;
    private long tokenExpiry;

    private Context context;

    private SharedPreferences preferences;

    public AuthStore(Context context) {
        this.context = context;
        preferences =  AppPreferences.getInstance(this.context).getPreferences();
        loadToken();
    }

    /**
     * Reads the current value from AppPreferences on every call rather than returning the field
     * loaded at construction.
     */
    public String getToken() {
        return AppPreferences.getInstance(context).getToken();
    }

    private void loadToken() {
        token  = AppPreferences.getInstance(context).getToken();
        tokenExpiry = AppPreferences.getInstance(context).getTokenExpiryDate();
    }
}
