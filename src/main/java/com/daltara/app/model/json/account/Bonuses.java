/*
 * Wraps a single DailyBonus object, exposed read-only through one getter.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.DailyBonus;

public class Bonuses{
    private DailyBonus dailyBonus;

    public DailyBonus getDailyBonus() {
        return dailyBonus;
    }
}
