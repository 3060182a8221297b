package com.sollerix.android.attendee.network.http;

import org.apache.http.cookie.Cookie;

import java.io.Serializable;

public class SerializableCookie implements Serializable {
    /**
     * Java serialization skips transient fields, so this field is not written.
     */
    private final transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }
}
