package com.sollerix.android.attendee.models.eventbus

/**
 * Posted on EventBus when an event's attendee list must be fetched again.
 */
class FetchAttendeeListEvent
