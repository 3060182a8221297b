/*
 * Event-bus message carrying one changed attendee; it defaults to an empty Attendee().
 */
package com.sollerix.android.attendee.models.eventbus

import com.sollerix.android.attendee.models.Attendee

class UpdateAttendeeEvent(val attendee: Attendee = Attendee())
