/*
 * Sugar ORM record holding one snapshot of experience state (xp, the xp ceiling, level and bonus),
 * tagged with the BalanceManager.RewardAction that produced it. Values are set through the
 * constructor and have getters but no setters.
 */
package com.daltara.app.entities;

import android.support.annotation.Keep;

import com.orm.SugarRecord;
import com.daltara.app.utils.BalanceManager;

@Keep
public class UserXp extends SugarRecord {
    int xp;
    int xpMax;
    int level;
    int bonus;
    BalanceManager.RewardAction action;

    public UserXp() {

    }

    public UserXp(int xp, int xpMax, int level, int bonus, BalanceManager.RewardAction action) {
        this.xp = xp;
        this.xpMax = xpMax;
        this.level = level;
        this.bonus = bonus;
        this.action = action;
    }

    public int getBonus() {
        return bonus;
    }

    public int getLevel() {
        return level;
    }

    public int getXp() {
        return xp;
    }

    public int getXpMax() {
        return xpMax;
    }

}
