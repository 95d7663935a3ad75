/*
 * Read-only spin result holding an int win and a balances object; win defaults to 0.
 */
package com.daltara.app.model.json.sweepstake;

import com.daltara.app.model.json.Balance;

public class SpinWheelPOJO {
    int win;
    Balance balances;

    public int getWin() {
        return win;
    }

    public Balance getBalances() {
        return balances;
    }
}
