package com.sollerix.android.attendee.models.eventbus

/**
 * Posted on EventBus after the attendee list changed, so the list fragments redraw it.
 */
class UpdateAttendeeListEvent
