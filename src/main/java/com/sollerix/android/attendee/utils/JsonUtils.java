/*
 * Reads a string field from a JSONObject, giving "" when the key is absent.
 */
package com.sollerix.android.attendee.utils;

import org.json.JSONObject;

public class JsonUtils {
    public static String getStringOrEmpty(JSONObject json, String key) {
        String result = "";
        if (json.has(key)) {
            result = json.optString(key);
        }

        return result;
    }
}
