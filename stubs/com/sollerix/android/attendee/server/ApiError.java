/*
 * Stand-in for the app's server (see ServerReplacement): an error answer. The HTTP status goes on
 * the response, and the body is {"code": code, "message": "<code> <text>"}, the app's error
 * codes being matched as text in "message" (-1002 e-mail taken, -1007 sign in again, -1009 wrong old
 * password).
 */
package com.sollerix.android.attendee.server;

final class ApiError extends RuntimeException {
    final int status;
    final int code;

    ApiError(int status, int code, String text) {
        super(code + " " + text);
        this.status = status;
        this.code = code;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, -1004, what + " not found");
    }

    static ApiError forbidden(String what) {
        return new ApiError(403, -1006, what);
    }

    static ApiError bad(String what) {
        return new ApiError(400, -1000, what);
    }
}
