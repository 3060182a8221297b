/*
 * Carries the changed Membership in a public, writable field that each subscriber reads straight
 * off the posted object.
 */
package com.sollerix.android.attendee.models.eventbus;

import com.sollerix.android.attendee.models.Membership;

/**
 * Posted after a membership changed; subscribers replace their copy with the same id.
 */
public class UpdateMembershipEvent {

    public Membership membership;

    public UpdateMembershipEvent(Membership membership) {
        this.membership = membership;
    }
}
