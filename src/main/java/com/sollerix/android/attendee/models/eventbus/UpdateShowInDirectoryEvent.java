/*
 * Wraps a single string for EventBus subscribers; with no setter, getMsg returns exactly what the
 * poster passed to the constructor.
 */
package com.sollerix.android.attendee.models.eventbus;

/**
 * Posted after a membership's show-in-directory setting changed. The message is set once in the
 * constructor and only read afterwards.
 */
public class UpdateShowInDirectoryEvent {

    private String mMsg;

    public UpdateShowInDirectoryEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
