/*
 * Holds one mutable static string that any code can read or overwrite.
 */
package com.sollerix.android.attendee.api;

public class SharedState {
    public static String sharedValue;
}
