/*
 * Holds a read-only account state: balances, bonuses, sweepstakes result, invite rewards and three
 * flags. Only shareFromSW has a setter, so every other field keeps its default until some code
 * writes the private field directly.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.invite.InviteReward;

import java.util.List;

public class AccountState {
    private Balance balances;
    private Bonuses bonuses;
    private MySweepstakesResult sweepstakes;
    private List<InviteReward> invites;
    private boolean shareFromSW;
    private boolean frauder;
    private boolean receiptUploadLimitReached;

    /**
     * Returns the field named balances, although the getter's name is singular.
     */
    public Balance getBalance() {
        return balances;
    }


    public void setShareFromSW(boolean shareFromSW){
        this.shareFromSW = shareFromSW;
    }


    public MySweepstakesResult getSweepstakes() {
        return sweepstakes;
    }

    public Bonuses getBonuses() {
        return bonuses;
    }


    public List<InviteReward> getInvites() {
        return invites;
    }


    public boolean isShareFromSW() {
        return shareFromSW;
    }


    public boolean isFrauder() {
        return frauder;
    }

    public boolean isReceiptUploadLimitReached() {
        return receiptUploadLimitReached;
    }
}
