/*
 * Wraps one Balance under the balances field; the class offers no setter for it.
 */
package com.daltara.app.model.json;

public class BalanceItemPOJO {
    private Balance balances;

    public Balance getBalances() {
        return balances;
    }
}
