/*
 * Holds one boxed inviteFromSweepstakes value, so its getter may return null.
 */
package com.daltara.app.model.json;

public class TicketMenuPOJO {
    Integer inviteFromSweepstakes;

    public Integer getInviteFromSweepstakes() {
        return inviteFromSweepstakes;
    }

}
