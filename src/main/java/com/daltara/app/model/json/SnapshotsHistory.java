/*
 * Wraps a list of SnapshotHistory items, returned as stored and null when unset.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.realm.SnapshotHistory;

import java.util.List;

public class SnapshotsHistory {
    List<SnapshotHistory> items;

    public List<SnapshotHistory> getItems() {
        return items;
    }
}
