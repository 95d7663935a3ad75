/*
 * Describes one sweepstake: cost, end time, prize and counts, with getters that reach into the
 * nested PrizePOJO, CountPOJO and WinnerPOJO. The winner getters guard against null counts or
 * winner and fall back to null or 0. endsOn and the winner's createdOn are numeric strings parsed
 * on every call.
 */
package com.daltara.app.model.json.sweepstake;

import com.daltara.app.MyApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class SweepstakePOJO implements Serializable {
    private String sweepstakeId;
    private int cost;
    private String endsOn;
    private CountPOJO counts;
    private PrizePOJO prize;

    public String getSweepstakeId() {
        return sweepstakeId;
    }

    public void setCounts(CountPOJO counts) {
        this.counts = counts;
    }

    public int getCost(){
        return cost;
    }

    public String getEndsOn() {
        return endsOn;
    }

    public CountPOJO getCounts() {
        return counts;
    }

    public PrizePOJO getPrize() {
        return prize;
    }

    /**
     * Requires prize to be non-null, unlike the guarded winner getters below.
     */
    public String getPrizeTitle() {
        return prize.getTitle();
    }

    public String getPrizeDesc() {
        return prize.getDesc();
    }

    public String getPrizeImage() {
        return prize.getImage();
    }

    public long getTimeRemaining() {
        long now = MyApplication.getInstance().getClock().getCurrentTimeMillis();

        // Positive while endsOn lies ahead and negative once it has passed; e.g. endsOn "1000500"
        // at now 1000000 gives 500. Long.parseLong throws NumberFormatException if endsOn is null
        // or not a whole number.
        return Long.parseLong(endsOn)-now;
    }

    public int getParticipantCount() {
        if(counts != null){
            return counts.getParticipants();
        }
        return 0;
    }

    public boolean hasWinner(){
        if(counts != null && counts.getWinner() != null){
            return true;
        }
        return false;
    }

    public String getWinnerAccountId() {
        if(counts != null && counts.getWinner() != null){
            return counts.getWinner().getAccountId();
        }
        return null;
    }

    public String getWinnerFirstName() {
        if(counts != null && counts.getWinner() != null){
            return counts.getWinner().getFirstName();
        }
        return null;
    }

    public int getWinnerSweepstakeCount() {
        // The extra check is needed because the count is a boxed Integer, and unboxing null would
        // throw.
        if(counts != null && counts.getWinner() != null && counts.getWinner().getWinnerSweepstakeCount() != null){
            return counts.getWinner().getWinnerSweepstakeCount();
        }
        return 0;
    }

    public String getEndsOnFormatted() {
        // A new formatter is built on each call with the default locale and time zone, so the same
        // endsOn can show different dates in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        return sdf.format(Long.parseLong(endsOn));
    }

    public long getWinnerCreatedOn() {
        if(counts != null && counts.getWinner() != null){
            return Long.parseLong(counts.getWinner().getCreatedOn());
        }
        return 0;
    }
}
