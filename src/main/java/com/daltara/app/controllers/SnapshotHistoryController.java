/*
 * Static helpers over SnapshotHistory rows in the default Realm. They look up an entry by snapshot
 * id, list entries newest first by uploadDate, save a server response in bulk, mark one entry
 * scanned, and read the inbox level of the newest entry.
 */
package com.daltara.app.controllers;

import com.daltara.app.model.json.SnapshotsHistory;
import com.daltara.app.model.realm.SnapshotHistory;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class SnapshotHistoryController {

    public static SnapshotHistory findBySnapshotId(String snapshotId) {
        return Realm.getDefaultInstance().where(SnapshotHistory.class)
                .equalTo("snapshotId", snapshotId)
                .findFirst();
    }

    public static List<SnapshotHistory> findAllNewestFirst() {
        return Realm.getDefaultInstance().where(SnapshotHistory.class).findAllSorted("uploadDate", Sort.DESCENDING);
    }

    public static void saveHistory(SnapshotsHistory model) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces rows whose primary key already exists and inserts the rest,
        // so saving the same history twice does not duplicate it.
        realm.copyToRealmOrUpdate(model.getItems());
        realm.commitTransaction();
    }

    public static void updateHistory(SnapshotHistory model) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        model.markScanned();
        realm.copyToRealm(model);
        realm.commitTransaction();
    }

    public static String findLatestInboxLevel() {
        Realm realm = Realm.getDefaultInstance();
        // Returned when there is no history: first() on the empty result throws and the catch
        // keeps "-1". Any other failure also yields "-1".
        String level = "-1";
        try {
            level = realm.where(SnapshotHistory.class)
                    .findAllSorted("uploadDate", Sort.DESCENDING)
                    .first().getInboxLevelString();
        } catch (Exception ignore) {

        }
        return level;
    }

}
