/*
 * Realm-persisted record pairing a brandId with an int currentProgress, reached through realmGet$
 * and realmSet$ accessors.
 */
package com.daltara.app.model.realm;

import io.realm.RealmObject;

/**
 * No setter for brandId is shown here.
 */
public class CacheBrandOfferProgress extends RealmObject {

    private String brandId;

    private int currentProgress;

    public String realmGet$brandId() {
        return brandId;
    }

    /**
     * Overwrites the stored value rather than adding to it.
     */
    public void realmSet$currentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int realmGet$currentProgress() {
        return currentProgress;
    }
}
