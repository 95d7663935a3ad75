/*
 * Mutable holder for coin, xp, bonus, level and xpMax counts, each read and written through plain
 * accessors; the int fields other than level default to 0.
 */
package com.daltara.app.model.json;

public class Balance {
    private int coins;
    private int xp;
    private int bonus;
    /**
     * Starts at 1 rather than 0, so a Balance whose level was never set reports level 1.
     */
    private int level = 1;
    private int xpMax;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getXp() {
        return xp;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBonus() {
        return bonus;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getXpMax() {
        return xpMax;
    }

    public void setXpMax(int xpMax) {
        this.xpMax = xpMax;
    }
}
