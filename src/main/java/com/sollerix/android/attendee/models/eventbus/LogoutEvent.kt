package com.sollerix.android.attendee.models.eventbus

/**
 * Posted on EventBus to sign out; msg says why ("logout").
 */
class LogoutEvent(val msg: String)
