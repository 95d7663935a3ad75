package com.daltara.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daltara.app.entities.PhotoGroup;
import com.orm.SugarRecord;

import io.realm.Realm;

/**
 * Readies the local databases off the main thread and reports it with a local broadcast each time
 * it is started.
 */
public class DatabaseService extends IntentService {

    public static final String ACTION_DATABASE_CREATED = "com.ourcartapp.ACTION_DATABASE_CREATED";

    public DatabaseService() {
        super("DatabaseService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, DatabaseService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The first query opens the Sugar database, which creates its tables.
        SugarRecord.count(PhotoGroup.class);
        Realm.getDefaultInstance();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATABASE_CREATED));
    }
}
