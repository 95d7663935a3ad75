/*
 * On each start a worker thread sends one GET_RECEIPTS request and blocks on its future. For each
 * returned receipt, keyed by id, it stores a snapshot through SnapshotController and then
 * broadcasts that id. A failed request or an empty answer ends the run with nothing stored or
 * sent.
 */
package com.daltara.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.Receipts;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.utils.network.request.ApiRequest;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Fetches the analysed receipts, stores each as a snapshot and announces each one
 * with an ordered broadcast: MainActivity takes it when in front, NotificationReceiver otherwise.
 */
public class SnapshotService extends IntentService {

    private static final String TAG = SnapshotService.class.getName();

    public static final String ACTION_RECEIPT_ANALYZED = "com.ourcartapp.RECEIPT_ANALYZED";
    public static final String EXTRA_SNAPSHOT_ID = "com.ourcartapp.SNAPSHOT_ID";

    public SnapshotService() {
        super("SnapshotService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, SnapshotService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RequestFuture<Receipts> future = RequestFuture.newFuture();
        // The future is handed in as the request's callback, so its get below returns what the
        // request delivers or throws with its error.
        ApiRequest.execute(this, RequestCodes.GET_RECEIPTS, null, null, future);
        Receipts receipts;
        try {
            // Volley answers on the main thread; this worker thread waits for it.
            receipts = future.get();
        } catch (InterruptedException | ExecutionException e) {
            AppLog.debug(TAG, "Fetching analysed receipts failed: " + e.getMessage());
            return;
        }
        // A null answer or a receipt count of zero stops before any snapshot is made or broadcast
        // sent.
        if (receipts == null || receipts.getReceiptCount() == 0) {
            return;
        }
        for (Map.Entry<String, Receipt> entry : receipts.getReceipts().entrySet()) {
            SnapshotController.createSnapshot(entry.getKey(), entry.getValue());
            Intent analyzed = new Intent(ACTION_RECEIPT_ANALYZED);
            // Limiting the intent to this package keeps receivers in other apps from getting it.
            analyzed.setPackage(getPackageName());
            analyzed.putExtra(EXTRA_SNAPSHOT_ID, entry.getKey());
            // Ordered delivery lets a receiver that takes the broadcast stop it before
            // lower-priority receivers get it; one broadcast goes out per receipt, carrying its
            // map key as the snapshot id.
            sendOrderedBroadcast(analyzed, null);
        }
    }
}
