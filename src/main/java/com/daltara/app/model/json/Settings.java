/*
 * Groups configuration blocks (resources, cash-out prize, coin menu, levels, xp and daily bonus
 * menus, ticket menu, limits, surveys) and answers lookups over them. Level lookups turn the int
 * into a string key, and the limit getters fall back to defaults when the Limits block is absent.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.realm.Survey;

import java.util.HashMap;
import java.util.List;

public class Settings {
    private ResourcesPOJO resources;
    private CashOutPrizePOJO cashoutPrize;
    private CoinMenuPOJO coinMenu;
    private HashMap<String, Level> levels;
    private HashMap<String, Integer> xpMenu;
    private HashMap<Integer, Integer> dailyBonusMenu;
    private TicketMenuPOJO ticketMenu;
    private Limits limits;
    private List<Survey> surveys;

    public ResourcesPOJO getResources() {
        return resources;
    }

    public CoinMenuPOJO getCoinMenu() {
        return coinMenu;
    }

    /**
     * Map keys are strings, so level 3 is looked up as "3"; null comes back when levels is null or
     * has no such key.
     */
    public Level getLevel(int level) {
        if (levels != null) {
            return levels.get(String.valueOf(level));
        }
        return null;
    }

    public HashMap<String, Integer> getXpMenu() {
        return xpMenu;
    }

    public HashMap<Integer, Integer> getDailyBonusMenu() {
        return dailyBonusMenu;
    }

    public TicketMenuPOJO getTicketMenu() {
        return ticketMenu;
    }

    /**
     * Without a Limits block the limit is 0.
     */
    public int getReceiptUploadLimit() {
        return limits != null ? limits.receiptUpload : 0;
    }

    /**
     * Lowercases the stored period, so "WEEK" comes back as "week".
     */
    public String getReceiptUploadPeriod() {
        // Falls back to "day" when limits or its receiptUploadPeriod is absent.
        return limits != null && limits.receiptUploadPeriod != null ? limits.receiptUploadPeriod.toLowerCase() : "day";
    }

    /**
     * Returns null when limits is absent, and also when limits holds no value, since the field is
     * boxed; the rate getter below follows the same rule.
     */
    public Integer getUnvalidatedBarcodesWarningMin() {
        return limits != null ? limits.unvalidatedBarcodesWarningMin : null;
    }

    public Double getUnvalidatedBarcodesWarningRate() {
        return limits != null ? limits.unvalidatedBarcodesWarningRate : null;
    }

    /**
     * Only type 2 maps to a value, coinMenu.receipt; any other type, say 5, returns 0.
     */
    public int getCoinsForType(int type) {
        switch (type) {
            case 2: // receipt
                return coinMenu.receipt;
        }
        return 0;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public CashOutPrizePOJO getCashoutPrize() {
        return cashoutPrize;
    }

    /**
     * Static nested holder read only by the getters above; it has no accessors of its own.
     */
    private static class Limits {
        private String receiptUploadPeriod;
        private int receiptUpload;
        private Integer unvalidatedBarcodesWarningMin;
        private Double unvalidatedBarcodesWarningRate;
    }

    /**
     * Inner rather than static, so each Level instance belongs to an enclosing Settings instance.
     */
    public class Level {
        int bonus;

        public int getBonus() {
            return bonus;
        }
    }

}
