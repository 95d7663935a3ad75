/*
 * Realm-persisted details for a snapshot: message, star count, fraudType, duplicateName and
 * retailerName, read and written through realmGet$/realmSet$ accessors. stars is an Integer so it
 * can be null, which SnapshotHistory.getStars turns into 0.
 */
package com.daltara.app.model.realm;

import io.realm.RealmObject;

public class SnapshotMetaData extends RealmObject {

    private String message;
    private Integer stars;
    private String fraudType;
    private String duplicateName;
    private String retailerName;

    /**
     * Package-private, so only classes in this package can call it, such as SnapshotHistory when
     * it builds its display label.
     */
    String getRetailerName() {
        return realmGet$retailerName();
    }

    public void realmSet$stars(Integer stars) {
        this.stars = stars;
    }

    public void realmSet$fraudType(String fraudType) {
        this.fraudType = fraudType;
    }

    public Integer getStars() {
        return realmGet$stars();
    }

    public void realmSet$duplicateName(String duplicateName) {
        this.duplicateName = duplicateName;
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void realmSet$message(String message) {
        this.message = message;
    }

    public String realmGet$fraudType() {
        return fraudType;
    }

    public void realmSet$retailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public String realmGet$duplicateName() {
        return duplicateName;
    }

    public String realmGet$message() {
        return message;
    }

    public String realmGet$retailerName() {
        return retailerName;
    }

    public Integer realmGet$stars() {
        return stars;
    }
}
