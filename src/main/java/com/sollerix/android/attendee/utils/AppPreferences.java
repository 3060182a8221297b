/*
 * Keeps the app's settings in one private SharedPreferences file named "eb_prefs", reached through
 * a lazily created single instance. Each setter writes one key and saves it with apply(), which
 * returns before the write reaches disk. Each getter reads that key back with a default when it is
 * absent: "" for strings, 0 for numbers, false for flags. The user is stored as Gson JSON.
 * Industry and country lists are stored as JSON arrays that the name lookups search by code.
 * Individual and corporate values are kept per uid.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollerix.android.attendee.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Created on the first getInstance call; the Context passed in later calls is ignored.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("eb_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each of the three values goes through its own edit and apply(), so they are saved one after
     * another, not as one batch.
     */
    public void saveToken(String accessToken, long tokenExpiryDate, boolean loggedIn) {
        String key = "token";
        prefs.edit().putString(key, accessToken).apply();

        key = "token_expiry_date";
        prefs.edit().putLong(key, tokenExpiryDate).apply();

        key = "is_logged_in";
        prefs.edit().putBoolean(key, loggedIn).apply();
    }

    public String getToken() {
        String key = "token";
        return prefs.getString(key, "");
    }

    public long getTokenExpiryDate() {
        String key = "token_expiry_date";
        // Returns 0 when no expiry has been saved.
        return prefs.getLong(key, 0);
    }

    public boolean isLoggedIn() {
        String key = "is_logged_in";
        return prefs.getBoolean(key, false);
    }

    public void setHasSawTutorial(boolean hasSawTutorial) {
        String key = "has_saw_tutorial";
        prefs.edit().putBoolean(key, hasSawTutorial).apply();
    }

    public boolean hasSawTutorial() {
        String key = "has_saw_tutorial";
        return prefs.getBoolean(key, false);
    }

    public void setVersionCode(int value) {
        String key = "version_code";
        prefs.edit().putInt(key, value).apply();
    }

    public int getVersionCode() {
        String key = "version_code";
        return prefs.getInt(key, 0);
    }

    public void setClearSpVersionCode(int value) {
        String key = "clear_sp_version_code";
        prefs.edit().putInt(key, value).apply();
    }

    public int getClearSpVersionCode() {
        String key = "clear_sp_version_code";
        return prefs.getInt(key, 0);
    }

    public void setUserLoginSavedServer(String server) {
        String key = "user_login_saved_server";
        prefs.edit().putString(key, server).apply();
    }

    public String getUserLoginSavedServer() {
        String key = "user_login_saved_server";
        return prefs.getString(key, "");
    }

    /**
     * Gson turns the whole object into one JSON string stored under "user".
     */
    public void saveUser(User user) {
        String key = "user";
        com.google.gson.Gson gson = new com.google.gson.Gson();

        prefs.edit().putString(key, gson.toJson(user)).apply();
    }

    public User getUser() {
        try {

            String key = "user";
            com.google.gson.Gson gson = new  com.google.gson.Gson();

            return gson.fromJson(prefs.getString(key, ""), User.class);
        } catch(Exception e) {
            // stored user cannot be read: reset all preferences
            prefs.edit().clear().commit();
            // commit() writes synchronously, so by the time null is returned every key is gone,
            // including the token and the login flag.
            return null;
        }
    }

    public void setUserEmail(String userEmail) {
        String key = "user_email";
        prefs.edit().putString(key, userEmail).apply();
    }

    public String getUserEmail() {
        String key = "user_email";
        return prefs.getString(key, "");
    }

    public void setIndustry(String industry) {
        String key = "industry";
        prefs.edit().putString(key, industry).apply();
    }

    public String getIndustry() {
        String key = "industry";
        return prefs.getString(key, "");
    }

    /**
     * Expects the stored string to be a JSON array of objects that each have "code" and "name",
     * for example [{"code":"IT","name":"Tech"}], where code "IT" gives "Tech". The first matching
     * entry wins. Nothing stored, malformed JSON, an element without "code", or no match all end
     * in "".
     */
    public String getIndustryName(String code) {

        try {
            String industry = prefs.getString("industry", "");
            JSONArray jsonArray = new JSONArray(industry);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("code").equals(code)) {
                    return jsonObject.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void setCountry(String country) {
        String key = "country";
        prefs.edit().putString(key, country).apply();
    }

    public String getCountry() {
        String key = "country";
        return prefs.getString(key, "");
    }

    /**
     * Same lookup as getIndustryName, run over the stored country array.
     */
    public String getCountryName(String code) {

        String country = prefs.getString("country", "");
        try {
            JSONArray jsonArray = new JSONArray(country);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("code").equals(code)) {
                    return jsonObject.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The uid prefixes the key, so uid 42 writes "42individual" and each user's value is kept
     * apart.
     */
    public void setIndividual(long uid, String individual) {
        String key = uid + "individual";
        prefs.edit().putString(key, individual).apply();
    }

    public String getIndividual(long uid) {
        String key = uid + "individual";
        return prefs.getString(key, "");
    }

    /**
     * Keyed like setIndividual, for example "42corporate" for uid 42.
     */
    public void setCorporate(long uid, String corporate) {
        String key = uid + "corporate";
        prefs.edit().putString(key, corporate).apply();
    }

    public String getCorporate(long uid) {
        String key = uid + "corporate";
        return prefs.getString(key, "");
    }
}
