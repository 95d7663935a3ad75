package com.daltara.app.model.realm;

import io.realm.RealmObject;
import io.realm.d_2;

/**
 * a() reads the brand ID, a(int) stores the progress and b() reads it back. No setter for brandId
 * is shown here.
 */
public class CacheBrandOfferProgress extends RealmObject implements d_2 {

    private String brandId;

    private int currentProgress;

    @Override
    public String a() {
        return brandId;
    }

    @Override
    public void a(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    @Override
    public int b() {
        return currentProgress;
    }
}
