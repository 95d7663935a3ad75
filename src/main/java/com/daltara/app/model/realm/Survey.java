/*
 * Realm-persisted survey keyed by an int id, holding a url, an enabled flag, a counter and an int
 * action code. A new Survey has action 0, which hasAction reads as no action, while any nonzero
 * value counts as one. The counter is read, incremented and written back in separate steps through
 * the accessors.
 */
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

    public Survey() {
        // Sets 0 explicitly so that hasAction starts out false.
        realmSet$action(0);
    }

    public void incrementCounter() {
        // At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
        realmSet$counter(realmGet$counter() + 1);
    }

    public void setAction(int action) {
        realmSet$action(action);
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCounter() {
        return realmGet$counter();
    }

    public void setCounter(int counter) {
        realmSet$counter(counter);
    }

    public void realmSet$counter(int counter) {
        this.counter = counter;
    }

    public boolean hasAction() {
        // Only 0 means no action; negative codes also count as set.
        return realmGet$action() != 0;
    }

    public void realmSet$action(int action) {
        this.action = action;
    }

    public boolean isEnabled() {
        return realmGet$enabled();
    }

    public int getId() {
        return realmGet$id();
    }

    public int getAction() {
        return realmGet$action();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public int realmGet$id() {
        return id;
    }

    public int realmGet$counter() {
        return counter;
    }

    public int realmGet$action() {
        return action;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public String realmGet$url() {
        return url;
    }
}
