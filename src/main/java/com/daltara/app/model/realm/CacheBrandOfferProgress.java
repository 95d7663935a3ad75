package com.daltara.app.model.realm;

import io.realm.RealmObject;

/**
 * a() reads the brand ID, a(int) stores the progress and b() reads it back. No setter for brandId
 * is shown here.
 */
public class CacheBrandOfferProgress extends RealmObject {

    private String brandId;

    private int currentProgress;

    public String a() {
        return brandId;
    }

    public void a(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public int b() {
        return currentProgress;
    }
}
