/*
 * Serializable, read-only counts for a sweepstake: participants, myEntries and a winner object,
 * which SweepstakePOJO checks for null before use.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class CountPOJO implements Serializable {
    int participants;
    int myEntries;
    WinnerPOJO winner;

    public int getParticipants() {
        return participants;
    }

    public int getMyEntries() {
        return myEntries;
    }

    public WinnerPOJO getWinner() {
        return winner;
    }
}
