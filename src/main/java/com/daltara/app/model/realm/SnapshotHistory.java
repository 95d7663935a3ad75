/*
 * Realm-persisted record of one uploaded snapshot, keyed by snapshotId, with a name, upload time,
 * status string, inbox level and optional SnapshotMetaData. The status string is mapped to
 * ItemStatus and then to a string resource for display. getDisplayLabel joins the metadata's
 * retailer name with the formatted upload time, and the metadata getters supply defaults when
 * metaData is null.
 */
package com.daltara.app.model.realm;

import com.ourcartapp.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapshotHistory extends RealmObject {

    @PrimaryKey
    private String snapshotId;

    private String snapshotName;
    private long uploadDate;
    private String status;
    private double inboxLevel;
    private SnapshotMetaData metaData;

    public ItemStatus getItemStatus() {
        // valueOf throws IllegalArgumentException for a string matching no constant, including one
        // that differs only in case, and NullPointerException when status is null.
        return ItemStatus.valueOf(realmGet$status());
    }

    public void realmSet$inboxLevel(double inboxLevel) {
        this.inboxLevel = inboxLevel;
    }

    public void realmSet$uploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void realmSet$metaData(SnapshotMetaData metaData) {
        this.metaData = metaData;
    }

    public void realmSet$snapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public String getDisplayLabel() {
        // h:mma gives a 12-hour time with an AM/PM marker, which the lowercasing below turns into
        // am/pm; default locale and time zone apply.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy | h:mma");
        StringBuilder message = new StringBuilder();
        // The retailer name and its separator are added only when metaData and its retailer name
        // are both set; otherwise the label is just the formatted time.
        if (realmGet$metaData() != null && realmGet$metaData().getRetailerName() != null) {
            message.append(realmGet$metaData().getRetailerName());
            message.append(" | ");
        }
        message.append(dateFormat.format(realmGet$uploadDate()).toLowerCase());

        return message.toString();
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public enum ItemStatus {
        PENDING,
        VALIDATED,
        INVALID,
        SCANNED
    }

    public String getInboxLevelString() {
        return String.valueOf(realmGet$inboxLevel());
    }

    public int getStars() {
        // Falls back to 0 when metaData or its star count is null.
        return realmGet$metaData() != null && realmGet$metaData().getStars() != null ? realmGet$metaData().getStars() : 0;
    }

    public String getSnapshotIdValue() {
        return realmGet$snapshotId();
    }

    public String getSnapshotNameValue() {
        return realmGet$snapshotName();
    }

    public String getMetaMessage() {
        return realmGet$metaData() != null && realmGet$metaData().getMessage() != null ? realmGet$metaData().getMessage() : null;
    }

    public int getStatusStringRes() {
        // SCANNED and VALIDATED map to the same valid-receipt string; an unrecognized status
        // string throws in getItemStatus before the switch is reached.
        switch (getItemStatus()) {
            case SCANNED:
                return R.string.valid_receipt;
            case INVALID:
                return R.string.invalid_receipt;
            case VALIDATED:
                return R.string.valid_receipt;
            case PENDING:
                return R.string.pending_receipt;
            default:
                return 0;
        }
    }

    public void markScanned() {
        // Writes the exact constant name so that getItemStatus can map it back with valueOf.
        realmSet$status("SCANNED");
    }

    public Date getUploadDate(){
        return new Date(realmGet$uploadDate());
    }

    public String realmGet$snapshotId() {
        return snapshotId;
    }

    public String realmGet$snapshotName() {
        return snapshotName;
    }

    public long realmGet$uploadDate() {
        return uploadDate;
    }

    public String realmGet$status() {
        return status;
    }

    public double realmGet$inboxLevel() {
        return inboxLevel;
    }

    public SnapshotMetaData realmGet$metaData() {
        return metaData;
    }
}
