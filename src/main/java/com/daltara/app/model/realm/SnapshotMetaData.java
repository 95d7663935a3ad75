package com.daltara.app.model.realm;

import io.realm.RealmObject;

/**
 * The overloaded names do not pair up. d() returns fraudType but d(String) sets retailerName.
 * a(Integer) sets stars and a(String) sets fraudType.
 */
public class SnapshotMetaData extends RealmObject {

    private String message;
    private Integer stars;
    private String fraudType;
    private String duplicateName;
    private String retailerName;

    /**
     * Package-private so that SnapshotHistory in the same package can build its label.
     */
    String getRetailerName() {
        return g();
    }

    public void a(Integer stars) {
        this.stars = stars;
    }

    public void a(String fraudType) {
        this.fraudType = fraudType;
    }

    /**
     * Boxed, so it may be null. SnapshotHistory.getStars maps null to 0.
     */
    public Integer getStars() {
        return h();
    }

    public void b(String duplicateName) {
        this.duplicateName = duplicateName;
    }

    public String getMessage() {
        return f();
    }

    public void c(String message) {
        this.message = message;
    }

    public String d() {
        return fraudType;
    }

    public void d(String retailerName) {
        this.retailerName = retailerName;
    }

    public String e() {
        return duplicateName;
    }

    public String f() {
        return message;
    }

    public String g() {
        return retailerName;
    }

    public Integer h() {
        return stars;
    }
}
