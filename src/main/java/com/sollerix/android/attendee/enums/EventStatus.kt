/*
 * valueOf throws IllegalArgumentException for any other string, including one that differs only in
 * case.
 */
package com.sollerix.android.attendee.enums

/**
 * Stage of an event. Constant names are the server's eventStage strings, looked up with valueOf.
 */
enum class EventStatus {
    Upcoming,
    Ongoing,
    Past,
}
