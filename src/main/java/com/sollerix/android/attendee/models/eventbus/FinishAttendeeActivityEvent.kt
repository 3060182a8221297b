package com.sollerix.android.attendee.models.eventbus

/**
 * Posted on EventBus when the attendee screens should close.
 */
class FinishAttendeeActivityEvent
