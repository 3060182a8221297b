/*
 * Declares an empty class with no fields or methods.
 */
package com.sollerix.android.attendee.models;

public class EventDetailGridLayoutAdapterObject {
}
