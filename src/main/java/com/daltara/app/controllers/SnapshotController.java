/*
 * Static helpers that read and change Snapshot objects in the default Realm. Finders return a
 * managed object or null. Each change runs inside its own begin/commit transaction, so a caller
 * must not already have one open on the same thread. Objects passed in must be managed by that
 * Realm for the edits to persist.
 */
package com.daltara.app.controllers;

import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.ReceiptItem;
import com.daltara.app.model.realm.Snapshot;
import com.daltara.app.utils.AppLog;

import io.realm.Realm;

public class SnapshotController {

    /**
     * Returns the first snapshot with status 2 whose receipt is marked valid, or null when none
     * matches.
     */
    public static Snapshot findValidSnapshot() {
        return Realm.getDefaultInstance().where(Snapshot.class)
                .equalTo("status", 2)
                .equalTo("receipt.validReceipt", true)
                .findFirst();
    }

    public static void updateReceiptItem(Snapshot snapshot, ReceiptItem editedItem) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Receipt receipt = snapshot.getReceipt();
        // Changed items in managed realm
        for (ReceiptItem item : receipt.getReceiptItems()) {
            // Every item that shares the edited item's id gets its barcode, removed flag and match
            // value; items with other ids are left unchanged.
            if (item.getItemId().equals(editedItem.getItemId())) {
                item.setBarcode(editedItem.getBarcode());
                item.setRemoved(editedItem.isRemoved());
                item.setBracodeMatch(editedItem.getBracodeMatch());
            }
        }
        realm.commitTransaction();
    }

    public static void setUnvalidatedBarcodes(Snapshot snapshot, boolean unvalidatedBarcodes) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        snapshot.getReceipt().setUnvalidatedBarcodes(unvalidatedBarcodes);
        realm.commitTransaction();
    }

    public static void cancelSnapshot(String snapshotId) {
        Realm realm = Realm.getDefaultInstance();
        // The query runs before the transaction. first() on an empty result throws instead of
        // returning null, so the id must already exist.
        Snapshot snapshot = realm.where(Snapshot.class)
                .equalTo("publicId", snapshotId)
                .findAll().first();
        realm.beginTransaction();
        snapshot.setStatus(3);
        realm.commitTransaction();
    }

    public static Snapshot findByPublicId(String publicId) {
        return Realm.getDefaultInstance().where(Snapshot.class).equalTo("publicId", publicId).findFirst();
    }

    public static void createSnapshot(String snapshotId, Receipt model) {
        Realm realm = Realm.getDefaultInstance();
        // Only a snapshot with this id and a non-null receipt counts as existing, so a repeat call
        // with the same id is logged and skipped.
        long count = realm.where(Snapshot.class).equalTo("publicId", snapshotId).isNotNull("receipt").count();
        boolean exist = count != 0;
        // Create snapshot
        if (!exist) {
            realm.beginTransaction();
            // The new snapshot takes its time from the receipt's createdOn and is copied into
            // Realm with the receipt attached.
            Snapshot snapshot = new Snapshot(snapshotId, model.getCreatedOn());
            snapshot.attachReceipt(model);
            realm.copyToRealm(snapshot);
            realm.commitTransaction();
        } else {
            AppLog.info("SnapshotController", "Snapshot " + snapshotId + " already exist");
        }
    }

    public static void expireSnapshot(String snapshotId) {
        Realm realm = Realm.getDefaultInstance();
        // Same lookup and status change as cancelSnapshot; status 3 is written here too.
        Snapshot snapshot = realm.where(Snapshot.class)
                .equalTo("publicId", snapshotId)
                .findAll().first();
        realm.beginTransaction();
        snapshot.setStatus(3);
        realm.commitTransaction();
    }

}
