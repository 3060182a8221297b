package com.sollerix.android.attendee.models.eventbus

/**
 * Posted on EventBus after the user's profile changed, so profile screens reload it.
 */
class UpdateUserEvent
