/*
 * Holds the lat and lon doubles given to its only constructor; no getters are declared.
 */
package com.daltara.app.model.json.photo;

public class LocationPOJO {
    double lat;
    double lon;

    public LocationPOJO(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
