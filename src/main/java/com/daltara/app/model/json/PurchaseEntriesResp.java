/*
 * Groups a purchase type, quantity, sweepstake list, Balance and share flag behind getters; none
 * of them can be set through this class.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PurchaseEntriesResp {
    PurchaseType purchaseType;
    int quantity;
    List<SweepstakePOJO> sweepstakes;
    Balance balances;
    boolean shareFromSW;

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public Balance getBalances() {
        return balances;
    }

    /**
     * Unlike a usual boolean accessor this uses the get prefix; it returns false when shareFromSW
     * was never set.
     */
    public boolean getShareFromSW() {
        return shareFromSW;
    }

    /**
     * Each constant carries text equal to its own name, so toString yields, for example,
     * "SHARE_INVITE" for SHARE_INVITE, the same as name().
     */
    public enum PurchaseType {
        REGULAR("REGULAR"), TWEET("TWEET"), SHARE_INVITE("SHARE_INVITE");
        private final String text;

        PurchaseType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
