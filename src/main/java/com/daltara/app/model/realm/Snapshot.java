/*
 * Realm-persisted snapshot with a publicId, a creation time, an int status and an attached
 * Receipt. Status starts at 1 on construction, and attachReceipt moves it to 2 while storing the
 * receipt. setStatus can write any value, and setPublicId writes its field directly instead of
 * through a realmSet$ accessor.
 */
package com.daltara.app.model.realm;

import com.daltara.app.model.json.Receipt;

import io.realm.RealmObject;

public class Snapshot extends RealmObject {
    private String publicId;

    private long createdOn;

    private int status;

    private Receipt receipt;

    public Snapshot() {
        realmSet$status(1);
    }

    public Snapshot(String publicId, long createdOn) {
        realmSet$status(1);
        setPublicId(publicId);
        realmSet$createdOn(createdOn);
        realmSet$status(1);
    }

    /**
     * The public getters read through the realmGet$ accessors rather than the fields directly.
     */
    public String getPublicId() {
        return realmGet$publicId();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public void realmSet$createdOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void attachReceipt(Receipt receipt) {
        // Stores the receipt and then sets status 2, so status 2 means a receipt was attached here
        // unless setStatus wrote 2 directly.
        realmSet$receipt(receipt);
        realmSet$status(2);
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public Receipt getReceipt() {
        return realmGet$receipt();
    }

    public void realmSet$status(int status) {
        this.status = status;
    }

    public void realmSet$receipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public int getStatus() {
        return realmGet$status();
    }

    public int realmGet$status() {
        return status;
    }

    public String realmGet$publicId() {
        return publicId;
    }

    public long realmGet$createdOn() {
        return createdOn;
    }

    public Receipt realmGet$receipt() {
        return receipt;
    }
}
