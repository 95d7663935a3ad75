/*
 * Keeps the user's coin and XP balance in preferences as Gson JSON and tells registered listeners
 * when it changes. updateBalance records each server change as pending UserXp and UserCoins rows
 * for its action, and it overwrites the stored balance only when no rows are pending.
 * settlePending later consumes the newest row for an action, reports the old and new values to the
 * listeners, and saves the result. The object is a process-wide singleton, so the listeners it
 * holds persist until removed.
 */
package com.daltara.app.utils;

import android.content.Context;

import com.ourcartapp.R;
import com.daltara.app.entities.UserCoins;
import com.daltara.app.entities.UserXp;
import com.daltara.app.listeners.FiveValueListener;
import com.daltara.app.listeners.IntPairListener;
import com.daltara.app.model.json.Balance;

import java.util.ArrayList;
import java.util.List;

public class BalanceManager {
    private final ArrayList<IntPairListener> coinListeners = new ArrayList<>();
    private final PreferenceHelper prefs;
    private FiveValueListener xpListener;
    private static BalanceManager instance;

    private BalanceManager(Context context) {
        // The application context is used so that the singleton does not hold on to an activity.
        this.prefs = PreferenceHelper.getInstance(context.getApplicationContext());
    }

    public static BalanceManager getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceManager(context);
        }
        return instance;
    }

    public Balance getBalance() {
        // Gson returns null for the empty default string, so before the first save this yields a
        // new Balance.
        Balance saved = new com.google.gson.Gson().fromJson(prefs.getString(R.string.pref_balance, ""), Balance.class);
        return saved == null ? new Balance() : saved;
    }

    public void addListener(IntPairListener listener) {
        coinListeners.add(listener);
    }

    public void setXpListener(FiveValueListener listener) {
        this.xpListener = listener;
    }

    public void settleAction(RewardAction action) {
        settlePending(RewardType.COINS, action);
        settlePending(RewardType.XP, action);
    }

    public void grantAllActions(RewardType rewardType) {
        // LEVEL_UP and DAILY are skipped here, so their pending rows stay until settled directly.
        for (BalanceManager.RewardAction action : RewardAction.values()) {
            if (action != BalanceManager.RewardAction.LEVEL_UP &&
                    action != BalanceManager.RewardAction.DAILY) {
                settlePending(rewardType, action);
            }
        }
    }

    public void settlePending(RewardType rewardType, RewardAction action) {
        // Nothing is stored yet, so there is no base to settle against and the pending rows are
        // left untouched.
        Balance balance = new com.google.gson.Gson().fromJson(prefs.getString(R.string.pref_balance, ""), Balance.class);
        if (balance == null) {
            return;
        }

        // Starts as a copy of the stored balance with the bonus always reset to 0, and each reward
        // type below overwrites only its own fields.
        Balance settledBalance = new Balance();
        settledBalance.setCoins(balance.getCoins());
        settledBalance.setBonus(0);
        settledBalance.setLevel(balance.getLevel());
        settledBalance.setXp(balance.getXp());
        settledBalance.setXpMax(balance.getXpMax());

        if (rewardType == RewardType.XP) {
            if (xpListener != null) {
                // Only the newest row for the action (ID DESC, limit 1) is used, and all rows for
                // that action are then deleted, so earlier updates for the same action are
                // collapsed into the latest one.
                List<UserXp> userXps =
                        UserXp.find(UserXp.class, "ACTION = ?",
                                new String[]{String.valueOf(action)}, null, "ID DESC", "1");
                if (userXps.size() != 0) {
                    UserXp xp = userXps.get(0);
                    // The listener is called only when XP or level actually moved, but the rows
                    // are deleted either way.
                    if (balance.getXp() != xp.getXp() || balance.getLevel() != xp.getLevel()) {
                        xpListener.onValuesChanged(
                                xp.getLevel(),
                                xp.getXp(),
                                xp.getXpMax(),
                                xp.getBonus(), true);
                        settledBalance.setBonus(0);
                        settledBalance.setLevel(xp.getLevel());
                        settledBalance.setXp(xp.getXp());
                        settledBalance.setXpMax(xp.getXpMax());
                    }
                    UserXp.deleteAll(UserXp.class, "ACTION = ?", String.valueOf(action));
                }
            }
        }
        if (rewardType == RewardType.COINS) {
            // Pending coin rows are consumed only while at least one coin listener is registered,
            // so with no listeners they stay queued.
            if (coinListeners != null && coinListeners.size() > 0) {
                List<UserCoins> userCoins =
                        UserCoins.find(UserCoins.class, "ACTION = ?",
                                new String[]{String.valueOf(action)}, null, "ID DESC", "1");
                if (userCoins.size() != 0) {
                    UserCoins coins = userCoins.get(0);
                    for (IntPairListener listener : coinListeners) {
                        // Listeners receive the previous stored coins and the new coins; for
                        // example, a stored 100 and a row of 120 gives onIntPair(100, 120), which
                        // lets the UI animate the difference.
                        listener.onIntPair(balance.getCoins(), coins.getCoins());
                    }
                    settledBalance.setCoins(coins.getCoins());
                    UserCoins.deleteAll(UserCoins.class, "ACTION = ?", String.valueOf(action));
                }
            }
        }

        // The balance is written even when no rows matched, which keeps the stored bonus at 0.
        prefs.put(R.string.pref_balance, new com.google.gson.Gson().toJson(settledBalance));
    }

    public boolean updateBalance(Balance balance, RewardAction action) {
        boolean changed = false;
        AnalyticsTracker.registerSuperProperty("Total Stars", balance.getCoins());
        AnalyticsTracker.registerSuperProperty("XP Level", balance.getLevel());
        String json = new com.google.gson.Gson().toJson(balance);
        String saved = prefs.getString(R.string.pref_balance, "");

        // On the first call the server balance becomes the stored one, and listeners get equal old
        // and new values; because saved then equals json, no pending rows are created below.
        if (saved.isEmpty()) {
            prefs.put(R.string.pref_balance, json);
            saved = json;
            if (coinListeners != null && coinListeners.size() > 0) {
                for (IntPairListener listener : coinListeners) {
                    listener.onIntPair(balance.getCoins(), balance.getCoins());
                }
            }
            if (xpListener != null) {
                xpListener.onValuesChanged(
                        balance.getLevel(),
                        balance.getXp(),
                        balance.getXpMax(),
                        balance.getBonus(), false);
            }
        }
        // STATE updates never create pending rows. For coins 130 with bonus 10, the action's row
        // holds 120 and a separate LEVEL_UP row holds 130, so the bonus can be settled on its own.
        if (!saved.equals(json) && action != RewardAction.STATE) {
            new UserXp(
                    balance.getXp(),
                    balance.getXpMax(),
                    balance.getLevel(),
                    balance.getBonus(),
                    action).save();
            new UserCoins(balance.getCoins() - balance.getBonus(), action).save();
            if (balance.getBonus() != 0) {
                new UserCoins(balance.getCoins(), RewardAction.LEVEL_UP).save();
            }
            changed = true;
        }

        boolean isSettled = true;
        // A row pending for any action keeps the stored balance unchanged, so the displayed values
        // stay at the last settled state until settlePending runs.
        if (com.orm.SugarRecord.count(UserXp.class, "", null) != 0) {
            isSettled = false;
        }
        if (com.orm.SugarRecord.count(UserCoins.class, "", null) != 0) {
            isSettled = false;
        }
        if (isSettled) {
            prefs.put(R.string.pref_balance, json);
            if (coinListeners != null && coinListeners.size() > 0) {
                for (IntPairListener listener : coinListeners) {
                    listener.onIntPair(balance.getCoins(), balance.getCoins());
                }
            }
            if (xpListener != null) {
                xpListener.onValuesChanged(
                        balance.getLevel(),
                        balance.getXp(),
                        balance.getXpMax(),
                        balance.getBonus(), false);
            }
        }
        return changed;
    }

    public void removeListener(IntPairListener listener) {
        coinListeners.remove(listener);
    }

    /**
     * settlePending acts only on COINS and XP; BOTH matches neither branch.
     */
    public enum RewardType {
        COINS, XP, BOTH
    }

    public enum RewardAction {
        PURCHASE, DAILY, CASH_OUT, STATE, LEVEL_UP, SURVEY, SPIN, OTHER, UPLOADED, REFERRED_REWARD,
        REFERRER_REWARD, RECEIPT_ANALYZED, SCAN_BARCODE
    }
}
