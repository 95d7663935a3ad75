/*
 * Table of coin amounts kept as int fields that read as 0 when unset, mostly exposed through
 * getters.
 */
package com.daltara.app.model.json;

public class CoinMenuPOJO {
    int inviteFriend;
    int referredReward;
    /**
     * Has no getter; Settings.getCoinsForType reads it directly through package access.
     */
    int receipt; // coins for each uploaded receipt
    int cashOut;
    int barcodeScan;

    public int getInviteFriend() {
        return inviteFriend;
    }

    public int getReferredReward() {
        return referredReward;
    }

    public int getCashOut() {
        return cashOut;
    }

    public int getBarcodeScan() {
        return barcodeScan;
    }

}
