package com.daltara.app.controllers;

import com.daltara.app.model.json.SnapshotsHistory;
import com.daltara.app.model.realm.SnapshotHistory;

import io.realm.ad;
import io.realm.j;

import java.util.List;

public class SnapshotHistoryController {

    public static SnapshotHistory findBySnapshotId(String snapshotId) {
        return j.k().a(SnapshotHistory.class)
                .a("snapshotId", snapshotId)
                .c();
    }

    /**
     * Sorted on uploadDate with the most recent upload first.
     */
    public static List<SnapshotHistory> findAllNewestFirst() {
        return j.k().a(SnapshotHistory.class).a("uploadDate", ad.DESCENDING);
    }

    public static void saveHistory(SnapshotsHistory model) {
        j realm = j.k();
        realm.b();
        realm.a(model.getItems());
        realm.c();
    }

    public static void updateHistory(SnapshotHistory model) {
        j realm = j.k();
        realm.b();
        model.markScanned();
        realm.b(model);
        realm.c();
    }

    /**
     * Returns the inbox level string of the newest history entry. Any exception in the lookup
     * leaves it at "-1", so callers must handle that value.
     */
    public static String findLatestSnapshotId() {
        j realm = j.k();
        String id = "-1";
        try {
            id = realm.a(SnapshotHistory.class)
                    .a("uploadDate", ad.DESCENDING)
                    .b().getInboxLevelString();
        } catch (Exception ignore) {

        }
        return id;
    }

}
