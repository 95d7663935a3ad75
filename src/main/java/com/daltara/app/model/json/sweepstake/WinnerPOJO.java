/*
 * Serializable, read-only winner details for a sweepstake: accountId, firstName, createdOn kept as
 * a string and a boxed count. The fields are package-private, so same-package classes can write
 * them directly.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class WinnerPOJO implements Serializable{
    String accountId;
    String createdOn;
    String firstName;
    /**
     * Boxed, so it may be null. SweepstakePOJO.getWinnerSweepstakeCount gives 0 for null.
     */
    Integer winnerSweepstakeCount;

    public String getAccountId() {
        return accountId;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getWinnerSweepstakeCount() {
        return winnerSweepstakeCount;
    }

    public String getCreatedOn(){
        return createdOn;
    }
}
