/*
 * Combines an AccountState with a list of SweepstakePOJO entries; the fields stay package-private,
 * and the WeakerAccess suppression silences the IDE inspection that proposes narrower visibility.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DashboardPOJO {
    AccountState accountState;
    List<SweepstakePOJO> sweepstakes;

    public AccountState getAccountState() {
        return accountState;
    }

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

}
