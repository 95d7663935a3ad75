/*
 * Describes a captured image with its file name, optional coordinates, part count, capture time
 * and reported flag, plus an optional gravity vector; snapshotId and balances have getters but no
 * setter.
 */
package com.daltara.app.model.json;

import android.location.Location;

import com.daltara.app.model.json.photo.LocationPOJO;

public class Snapshot {
    private String snapshotId;
    private String filename;
    private LocationPOJO location;
    private long parts;
    private long capturedOn;
    private Balance balances;
    private PhoneGravity phoneGravity;
    private boolean reported;

    public Snapshot(String filename, Location location, long parts, long capturedOn, boolean reported) {
        this.filename = filename;
        // Keeps only latitude and longitude from the Location; a null location leaves location
        // null.
        this.location = location != null ? new LocationPOJO(location.getLatitude(), location.getLongitude()) : null;
        this.parts = parts;
        this.capturedOn = capturedOn;
        this.reported = reported;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Uses the first three elements as x, y and z; a null array leaves any earlier value in place,
     * and an array shorter than three throws ArrayIndexOutOfBoundsException.
     */
    public void setPhoneGravity(float[] gravityF) {
        if (gravityF != null) {
            phoneGravity = new PhoneGravity(gravityF[0], gravityF[1], gravityF[2]);
        }
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public Balance getBalances() {
        return balances;
    }

    private class PhoneGravity {
        private float x;
        private float y;
        private float z;

        public PhoneGravity(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

}
