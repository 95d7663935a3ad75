package com.daltara.app.model.realm;

import io.realm.RealmObject;
import io.realm.aa;

/**
 * The overloaded names do not pair up. d() returns fraudType but d(String) sets retailerName.
 * a(Integer) sets stars and a(String) sets fraudType.
 */
public class SnapshotMetaData extends RealmObject implements aa {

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

    @Override
    public void a(Integer stars) {
        this.stars = stars;
    }

    @Override
    public void a(String fraudType) {
        this.fraudType = fraudType;
    }

    /**
     * Boxed, so it may be null. SnapshotHistory.getStars maps null to 0.
     */
    public Integer getStars() {
        return h();
    }

    @Override
    public void b(String duplicateName) {
        this.duplicateName = duplicateName;
    }

    public String getMessage() {
        return f();
    }

    @Override
    public void c(String message) {
        this.message = message;
    }

    @Override
    public String d() {
        return fraudType;
    }

    @Override
    public void d(String retailerName) {
        this.retailerName = retailerName;
    }

    @Override
    public String e() {
        return duplicateName;
    }

    @Override
    public String f() {
        return message;
    }

    @Override
    public String g() {
        return retailerName;
    }

    @Override
    public Integer h() {
        return stars;
    }
}
