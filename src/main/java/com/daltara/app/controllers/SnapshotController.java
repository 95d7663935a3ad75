package com.daltara.app.controllers;

import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.ReceiptItem;
import com.daltara.app.model.realm.Snapshot;
import com.daltara.app.utils.AppLog;

import io.realm.j;

/**
 * Looks up and edits locally stored snapshots. Status values 2 and 3 are used as they stand.
 */
public class SnapshotController {

    /**
     * Matches on status 2 and a receipt flagged validReceipt; both filters must hold.
     */
    public static Snapshot findValidSnapshot() {
        return j.k().a(Snapshot.class)
                .a("status", 2)
                .a("receipt.validReceipt", true)
                .c();
    }

    /**
     * The snapshot must be the stored instance, so edits to its items persist. Every item whose id
     * equals the edited one is updated; a stored item with a null id throws.
     */
    public static void updateReceiptItem(Snapshot snapshot, ReceiptItem editedItem) {
        j realm = j.k();
        realm.b();
        Receipt receipt = snapshot.getReceipt();
        // Changed items in managed realm
        for (ReceiptItem item : receipt.getReceiptItems()) {
            if (item.getItemId().equals(editedItem.getItemId())) {
                item.setBarcode(editedItem.getBarcode());
                item.setRemoved(editedItem.isRemoved());
                item.setBracodeMatch(editedItem.getBracodeMatch());
            }
        }
        realm.c();
    }

    public static void setReceiptValid(Snapshot snapshot, boolean valid) {
        j realm = j.k();
        realm.b();
        snapshot.getReceipt().setUnvalidatedBarcodes(valid);
        realm.c();
    }

    /**
     * The snapshot with this publicId must exist. Otherwise setStatus is called on null.
     */
    public static void cancelSnapshot(String snapshotId) {
        j realm = j.k();
        Snapshot snapshot = realm.a(Snapshot.class)
                .a("publicId", snapshotId)
                .b().b();
        realm.b();
        snapshot.setStatus(3);
        realm.c();
    }

    public static Snapshot findByPublicId(String publicId) {
        return j.k().a(Snapshot.class).a("publicId", publicId).c();
    }

    /**
     * Duplicate ids are never overwritten: an existing count for this publicId only logs.
     */
    public static void createSnapshot(String snapshotId, Receipt model) {
        j realm = j.k();
        long count = realm.a(Snapshot.class).a("publicId", snapshotId).a("receipt").a();
        boolean exist = count != 0;
        // Create snapshot
        if (!exist) {
            realm.b();
            // The snapshot takes its creation time from the receipt, not the device clock.
            Snapshot snapshot = new Snapshot(snapshotId, model.getCreatedOn());
            snapshot.attachReceipt(model);
            realm.b(snapshot);
            realm.c();
        } else {
            AppLog.info("SnapshotController", "Snapshot " + snapshotId + " already exist");
        }
    }

    public static void expireSnapshot(String snapshotId) {
        j realm = j.k();
        Snapshot snapshot = realm.a(Snapshot.class)
                .a("publicId", snapshotId)
                .b().b();
        realm.b();
        snapshot.setStatus(3);
        realm.c();
    }

}
