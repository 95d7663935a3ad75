package com.daltara.app.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Survey extends RealmObject {
    @PrimaryKey
    private int id;

    private String url;
    private boolean enabled;
    private int counter;
    private int action;

    /**
     * New surveys start with action 0, so hasAction returns false.
     */
    public Survey() {
        d(0);
    }

    public void incrementCounter() {
        // Reads through i() and writes through c(). At Integer.MAX_VALUE the increment wraps to
        // Integer.MIN_VALUE.
        c(i() + 1);
    }

    public void setAction(int action) {
        d(action);
    }

    public void a(String url) {
        this.url = url;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCounter() {
        return i();
    }

    public void setCounter(int counter) {
        c(counter);
    }

    public void c(int counter) {
        this.counter = counter;
    }

    public boolean hasAction() {
        // Any nonzero action counts, including negative values.
        return j() != 0;
    }

    public void d(int action) {
        this.action = action;
    }

    public boolean isEnabled() {
        return k();
    }

    /**
     * No setter for id is shown in this class.
     */
    public int getId() {
        return h();
    }

    public int getAction() {
        return j();
    }

    public String getUrl() {
        return l();
    }

    public int h() {
        return id;
    }

    public int i() {
        return counter;
    }

    public int j() {
        return action;
    }

    public boolean k() {
        return enabled;
    }

    public String l() {
        return url;
    }
}
