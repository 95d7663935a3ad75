/*
 * Hosts the receipts screen and handles the GET_SNAPSHOTS request for it. A successful response is
 * saved to Realm through SnapshotHistoryController and then announced as a local
 * "com.ourcartapp.ACTION_RESPONSE" broadcast carrying the request code. A failed request sends the
 * same broadcast. The intent holds no result, so receivers read the stored history either way.
 */
package com.daltara.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.android.volley.VolleyError;
import com.ourcartapp.R;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.model.json.SnapshotsHistory;
import com.daltara.app.utils.network.RequestCodes;

public class MyReceiptsActivity extends BaseActivity {

    /****IDs******************************************************************/
    private Toolbar toolbar;
    /****Implementation*****************************************************/

    @Override
    public <T> void onRequestError(int requestId, VolleyError error, String[] args, T payload) {
        // This is the failure callback. For request 205 the response broadcast goes out here too,
        // so receivers stop waiting and show the history already stored.
        if (requestId == RequestCodes.GET_SNAPSHOTS) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ourcartapp.ACTION_RESPONSE").putExtra("com.ourcartapp.EXTRA_REQUEST_CODE", requestId));
        }
        // The base class still receives the error after the broadcast, so its own error handling
        // is kept.
        super.onRequestError(requestId, error, args, payload);
    }

    @Override
    public <Z, T> void onRequestSuccessWithArgs(int requestId, String[] args, Z payload, T response) {
        super.onRequestSuccessWithArgs(requestId, args, payload, response);
        if (requestId == RequestCodes.GET_SNAPSHOTS) {
            // Saving comes before the broadcast, so anything that reloads when the broadcast
            // arrives already sees the new rows.
            SnapshotHistoryController.saveHistory((SnapshotsHistory) response);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ourcartapp.ACTION_RESPONSE").putExtra("com.ourcartapp.EXTRA_REQUEST_CODE", requestId));
        }
    }

    /****Android methods**********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_receipts);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
