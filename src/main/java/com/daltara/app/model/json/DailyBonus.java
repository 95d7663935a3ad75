/*
 * Read-only pair of a streak count and a start timestamp held as a long.
 */
package com.daltara.app.model.json;

public class DailyBonus {
    int streak;
    long streakStartDate;

    public int getStreak() {
        return streak;
    }

    public long getStreakStartDate() {
        return streakStartDate;
    }
}
