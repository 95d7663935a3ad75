/*
 * Holds a single rated flag, false until setRated is called.
 */
package com.daltara.app.model;

public class Rating {
    private boolean rated;

    public void setRated(boolean rated) {
        this.rated = rated;
    }
}
