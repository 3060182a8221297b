/*
 * Signs a user in by POSTing email and passphrase to the session endpoint. It stores the returned
 * token and expiry, then reports whether a login server was saved earlier. getJsonBody wraps each
 * credential as {"value": ...}. On success, send first calls saveSession, then reads the
 * "user_login_saved_server" preference and hands the callback true when that preference is
 * non-empty.
 */
package com.sollerix.android.attendee.request;

import android.content.Context;

import com.android.volley.Response;
import com.sollerix.android.attendee.network.BaseUrlRequest;
import com.sollerix.android.attendee.network.JsonObjectRequest;
import com.sollerix.android.attendee.network.RequestManager;
import com.sollerix.android.attendee.network.ResponseCallback;
import com.sollerix.android.attendee.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseUrlRequest{
    private String email;
    private String passphrase;

    public static LoginRequest create(String emailAddress, String pass, Context context,
                               ResponseCallback<Boolean> callback) {
        return new LoginRequest(emailAddress, pass, context, callback);
    }

    /**
     * The constructor is private and takes a raw ResponseCallback, so create is the entry point
     * that fixes the callback type to Boolean.
     */
    private LoginRequest(String email, String passphrase, Context context, ResponseCallback callback) {
        super(context, callback, "/v1/user/session");
        this.email = email;
        this.passphrase = passphrase;
    }

    @Override
    protected JSONObject getJsonBody() {
        JSONObject data = new JSONObject();

        try {
            JSONObject dataEmail = new JSONObject();
            JSONObject dataPass = new JSONObject();
            dataEmail.put("value", email);
            dataPass.put("value", passphrase);
            // This produces {"email": {"value": ...}, "passphrase": {"value": ...}}.
            data.put("email", dataEmail);
            data.put("passphrase", dataPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void send() {
        JsonObjectRequest request = new JsonObjectRequest(context,
                callback,
                com.android.volley.Request.Method.POST,
                url,
                this.getJsonBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The session is saved before the callback fires, so code reacting to
                        // onSuccess can already use the stored token.
                        saveSession(response);
                        // A missing preference defaults to "", which gives false. Only a stored
                        // non-empty server string gives true.
                        boolean hasServers = !"".equals(
                                AppPreferences.getInstance(context)
                                              .getPreferences()
                                              .getString("user_login_saved_server", ""));

                        callback.onSuccess(hasServers);
                    }
                });

        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private void saveSession(JSONObject joToken) {
        // The token and expiry sit inside the reply's "value" object. optString and optLong give
        // "" and 0 when those keys are absent.
        JSONObject jo = joToken.optJSONObject("value");
        String token = jo.optString("token");
        long expiry = jo.optLong("expiry");

        // save token and its expiry
        AppPreferences.getInstance(context).saveToken(token, expiry, true);
    }
}
