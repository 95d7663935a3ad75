/*
 * Read-only pair of inviteId and referredName; neither has a setter, so both stay null unless
 * written directly.
 */
package com.daltara.app.model.json.invite;

/**
 * Invite reward POJO
 */

public class InviteReward {
    private String inviteId;
    private String referredName;

    public String getInviteId() {
        return inviteId;
    }

    public String getReferredName() {
        return referredName;
    }
}
