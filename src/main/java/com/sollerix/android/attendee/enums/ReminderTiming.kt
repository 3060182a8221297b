/*
 * Declares three reminder timing constants, in declaration order.
 */
package com.sollerix.android.attendee.enums

enum class ReminderTiming {
    AfterPublished,
    OneWeekBefore,
    AtEventStart,
}
