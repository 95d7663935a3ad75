/*
 * Immutable result wrapper: the valid flag is fixed at construction and only read afterwards.
 */
package com.daltara.app.model;

public class SnapshotValidation {
    private boolean valid;

    public SnapshotValidation(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
