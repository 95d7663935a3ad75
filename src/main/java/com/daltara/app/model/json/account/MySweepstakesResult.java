/*
 * Pairs a spin count with a list of won sweepstakes; spins is a primitive, so it reads 0 when
 * never set.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

public class MySweepstakesResult {

    private int spins;
    private List<SweepstakePOJO> wonSweepstakes;

    /**
     * Returns null if the list was never set.
     */
    public List<SweepstakePOJO> getWonSweepstakes() {
        return wonSweepstakes;
    }

    public void setWonSweepstakes(List<SweepstakePOJO> wonSweepstakes) {
        this.wonSweepstakes = wonSweepstakes;
    }

    public int getSpins() {
        return spins;
    }
}
