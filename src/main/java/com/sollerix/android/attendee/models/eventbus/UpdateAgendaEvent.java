/*
 * Carries one string message, set at construction and read through getMsg.
 */
package com.sollerix.android.attendee.models.eventbus;

public class UpdateAgendaEvent {

    private String mMsg;

    public UpdateAgendaEvent(String msg){
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
