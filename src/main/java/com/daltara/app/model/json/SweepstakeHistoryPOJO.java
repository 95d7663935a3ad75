/*
 * A list of SweepstakePOJO entries with a hasMore flag that is false when unset; neither can be
 * set through this class.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SweepstakeHistoryPOJO {
    List<SweepstakePOJO> sweepstakes;
    boolean hasMore;

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
