package com.daltara.app.model.realm;

import com.daltara.app.model.json.Receipt;

import io.realm.RealmObject;

public class Snapshot extends RealmObject {
    private String publicId;

    private long createdOn;

    private int status;

    private Receipt receipt;

    /**
     * New snapshots start with status 1.
     */
    public Snapshot() {
        b(1);
    }

    public Snapshot(String publicId, long createdOn) {
        b(1);
        setPublicId(publicId);
        a(createdOn);
        b(1);
    }

    /**
     * The public getters read through e(), g() and d() rather than the fields directly.
     */
    public String getPublicId() {
        return e();
    }

    public void setStatus(int status) {
        b(status);
    }

    public void a(long createdOn) {
        this.createdOn = createdOn;
    }

    public void attachReceipt(Receipt receipt) {
        b(receipt);
        // Attaching a receipt always moves the status to 2. A later setStatus can still overwrite
        // it.
        b(2);
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public Receipt getReceipt() {
        return g();
    }

    public void b(int status) {
        this.status = status;
    }

    public void b(Receipt receipt) {
        this.receipt = receipt;
    }

    public int getStatus() {
        return d();
    }

    public int d() {
        return status;
    }

    public String e() {
        return publicId;
    }

    public long f() {
        return createdOn;
    }

    public Receipt g() {
        return receipt;
    }
}
