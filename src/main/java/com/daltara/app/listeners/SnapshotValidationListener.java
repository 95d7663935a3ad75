/*
 * Callback that receives the result of a snapshot validation.
 */
package com.daltara.app.listeners;

import com.daltara.app.model.SnapshotValidation;

public interface SnapshotValidationListener {

    public void onSnapshotValidated(SnapshotValidation validation);
}
