/*
 * Carries an inviteId set at construction and exposes a balances object that no method here
 * assigns.
 */
package com.daltara.app.model.json.invite;

import com.daltara.app.model.json.Balance;

/**
 * Claim referrer reward POJO
 */

public class ClaimReferrerReward {
    private String inviteId;
    private Balance balances;

    public ClaimReferrerReward(String inviteId) {
        this.inviteId = inviteId;
    }

    public Balance getBalances() {
        return balances;
    }
}
