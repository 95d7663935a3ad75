/*
 * Sugar ORM record of one coin amount and the BalanceManager.RewardAction it was given for; Sugar
 * uses the empty constructor when loading rows.
 */
package com.daltara.app.entities;

import android.support.annotation.Keep;

import com.orm.SugarRecord;
import com.daltara.app.utils.BalanceManager;

@Keep
public class UserCoins extends SugarRecord {
    int coins;
    BalanceManager.RewardAction action;

    public UserCoins() {

    }

    public UserCoins(int coins, BalanceManager.RewardAction action) {
        this.coins = coins;
        this.action = action;
    }

    public int getCoins() {
        return coins;
    }

}
