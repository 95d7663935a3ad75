/*
 * Callback receiving sweepstakes keyed by string, plus the isUserSaw flag.
 */
package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.HashMap;

public interface SweepstakeMapListener {
    void onSweepstakes(HashMap<String, SweepstakePOJO> sweepstakes, boolean isUserSaw);
}
