/*
 * Read-only balances plus a message; message is public, so any class can write it directly despite
 * the getter.
 */
package com.daltara.app.model.json.invite;

import com.daltara.app.model.json.Balance;

/**
 * Referred reward POJO
 */

public class ReferredReward {
    private Balance balances;
    public String message;

    public Balance getBalances() {
        return balances;
    }

    public String getMessage() {
        return message;
    }


}
