package com.daltara.app.model.realm;

import com.ourcartapp.R;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Status is stored as a string. It must be one of the ItemStatus names for getItemStatus to work.
 */
public class SnapshotHistory extends RealmObject {

    @PrimaryKey
    private String snapshotId;

    private String snapshotName;
    private long uploadDate;
    private String status;
    private double inboxLevel;
    private SnapshotMetaData metaData;

    public ItemStatus getItemStatus() {
        // valueOf throws IllegalArgumentException for any name outside ItemStatus and
        // NullPointerException for a null status.
        return ItemStatus.valueOf(n());
    }

    /**
     * The a overloads set different fields by parameter type: double sets inbox level, long sets
     * upload date, SnapshotMetaData sets metadata and String sets the name.
     */
    public void a(double inboxLevel) {
        this.inboxLevel = inboxLevel;
    }

    public void a(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void a(SnapshotMetaData metaData) {
        this.metaData = metaData;
    }

    public void a(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public String getDisplayLabel() {
        // The lower-casing below turns the AM/PM marker into am/pm.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy | h:mma");
        StringBuilder message = new StringBuilder();
        // The retailer prefix and its " | " separator appear only when both the metadata and a
        // retailer name are present. Otherwise the label is just the date and time.
        if (p() != null && p().getRetailerName() != null) {
            message.append(p().getRetailerName());
            message.append(" | ");
        }
        message.append(dateFormat.format(m()).toLowerCase());

        return message.toString();
    }

    public void b(String status) {
        this.status = status;
    }

    public enum ItemStatus {
        PENDING,
        VALIDATED,
        INVALID,
        SCANNED
    }

    public String getInboxLevelString() {
        // Formats the double directly, so 3 becomes "3.0".
        return String.valueOf(o());
    }

    public int getStars() {
        // Returns 0 when there is no metadata or no stars.
        return p() != null && p().getStars() != null ? p().getStars() : 0;
    }

    public String getSnapshotIdValue() {
        return k();
    }

    public String getSnapshotNameValue() {
        return l();
    }

    public String getMetaMessage() {
        return p() != null && p().getMessage() != null ? p().getMessage() : null;
    }

    public int getStatusStringRes() {
        // SCANNED and VALIDATED share the valid-receipt string.
        switch (getItemStatus()) {
            case SCANNED:
                return R.string.valid_receipt;
            case INVALID:
                return R.string.invalid_receipt;
            case VALIDATED:
                return R.string.valid_receipt;
            case PENDING:
                return R.string.pending_receipt;
            // The enum switch still needs a default for the method to compile with a return on
            // every path.
            default:
                return 0;
        }
    }

    public void markScanned() {
        // This literal must match ItemStatus.SCANNED exactly, or getItemStatus will throw.
        b("SCANNED");
    }

    public Date getUploadDate(){
        // uploadDate is treated as epoch milliseconds.
        return new Date(m());
    }

    public String k() {
        return snapshotId;
    }

    public String l() {
        return snapshotName;
    }

    public long m() {
        return uploadDate;
    }

    public String n() {
        return status;
    }

    public double o() {
        return inboxLevel;
    }

    public SnapshotMetaData p() {
        return metaData;
    }
}
