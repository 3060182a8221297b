/*
 * Keeps HTTP cookies in a concurrent map keyed by name plus domain and mirrors every change into
 * SharedPreferences. Each cookie is stored under "cookie_" plus its key, as the upper-case hex of
 * its Java serialization through SerializableCookie. The "names" entry holds all keys joined with
 * commas. The constructor starts with an empty map and reads nothing back from the preferences.
 * getCookies returns a snapshot copy, so callers cannot change the map through it.
 */
package com.sollerix.android.attendee.network.http;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore {
    private ConcurrentHashMap<String, Cookie> cookieMap;
    private SharedPreferences prefs;

    public PersistentCookieStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.cookieMap = new ConcurrentHashMap<String, Cookie>();
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Name and domain are joined with no separator, so a cookie name used on two domains gets
        // two separate entries.
        String name = cookie.getName() + cookie.getDomain();
        // An expired cookie is not stored; instead it evicts any cookie already held under the
        // same key.
        if (!cookie.isExpired(new Date())) {
            cookieMap.put(name, cookie);
        } else {
            cookieMap.remove(name);
        }

        SharedPreferences.Editor prefsWriter = prefs.edit();
        prefsWriter.putString("names", TextUtils.join(",", cookieMap.keySet()));
        prefsWriter.putString("cookie_" + name, serializeCookie(new SerializableCookie(cookie)));
        prefsWriter.commit();
    }

    @Override
    public void clear() {
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // The preference entries are removed before the map is cleared, because their keys come
        // from the map.
        for (String name : cookieMap.keySet()) prefsWriter.remove("cookie_" + name);
        prefsWriter.remove("names");
        prefsWriter.commit();
        cookieMap.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor prefsWriter = prefs.edit();
        // ConcurrentHashMap iterators allow removal during the loop, so expired entries can be
        // dropped while iterating.
        for (Map.Entry<String, Cookie> entry : cookieMap.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            if (cookie.isExpired(date)) {
                cookieMap.remove(name);
                prefsWriter.remove("cookie_" + name);
                cleared = true;
            }
        }

        // Update the stored cookie names
        if (cleared) prefsWriter.putString("names", TextUtils.join(",", cookieMap.keySet()));
        prefsWriter.commit();

        return cleared;
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookieMap.values());
    }

    /**
     * Returns null if serialization throws; otherwise returns the hex form of the serialized
     * bytes.
     */
    protected String serializeCookie(SerializableCookie cookie) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (Exception e) {
            return null;
        }

        return bytesToHex(os.toByteArray());
    }

    protected String bytesToHex(byte[] bytes) {
        final int len = bytes.length;
        StringBuffer sb = new StringBuffer(len * 2);
        for (byte b : bytes) {
            // Masking maps a negative byte into 0 to 255, and values below 16 get a leading zero.
            // Byte -1 becomes "ff" and byte 10 becomes "0a", which are then upper-cased to "FF"
            // and "0A".
            int intValue = b & 0xFF;
            if (intValue < 0x10) sb.append('0');
            sb.append(Integer.toHexString(intValue));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

}
