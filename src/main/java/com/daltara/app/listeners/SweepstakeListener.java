/*
 * Callback receiving a single sweepstake object.
 */
package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

public interface SweepstakeListener {
    void onSweepstake(SweepstakePOJO sweepstakePOJO);
}
