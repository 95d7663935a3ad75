/*
 * Realm-persisted receipt record holding an id, retailer name, validity flag, timestamps, a
 * Balance and a list of ReceiptItem entries, all reached through plain getters and setters.
 */
package com.daltara.app.model.json;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Receipt extends RealmObject {
    private String receiptId;
    private String retailerName;
    private boolean validReceipt;
    private long createdOn;
    /**
     * Like createdOn, a primitive long that reads as 0 when never set.
     */
    private long barcodeScanExpiry;
    private boolean unvalidatedBarcodes;
    /**
     * No setter exists for balances, so this class only reads it through getBalances.
     */
    private Balance balances;
    /**
     * A RealmList holds the ReceiptItem objects as a Realm relationship; it has a getter but no
     * setter.
     */
    private RealmList<ReceiptItem> receiptItems;

    /**
     * Realm requires a public no-argument constructor to create instances.
     */
    public Receipt() {
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setUnvalidatedBarcodes(boolean unvalidatedBarcodes) {
        this.unvalidatedBarcodes = unvalidatedBarcodes;
    }

    public RealmList<ReceiptItem> getReceiptItems() {
        return receiptItems;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public Balance getBalances() {
        return balances;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isValidReceipt() {
        return validReceipt;
    }

    public void setValidReceipt(boolean validReceipt) {
        this.validReceipt = validReceipt;
    }

    public long getBarcodeScanExpiry() {
        return barcodeScanExpiry;
    }

    public void setBarcodeScanExpiry(long barcodeScanExpiry) {
        this.barcodeScanExpiry = barcodeScanExpiry;
    }

    public boolean isUnvalidatedBarcodes() {
        return unvalidatedBarcodes;
    }

}
