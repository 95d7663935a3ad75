/*
 * Shows one receipt's status and optional message from the locally stored snapshot history. start
 * puts the snapshot id in the intent. onCreate looks up the matching SnapshotHistory, titles the
 * toolbar with its status, shows the message only when there is one, and logs a "Receipt Viewed"
 * analytics event.
 */
package com.daltara.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.model.realm.SnapshotHistory;
import com.daltara.app.utils.AnalyticsTracker;

public class ReceiptActivity extends BaseActivity {

    public static void start(Context context, String snapshotId) {
        context.startActivity(new Intent(context, ReceiptActivity.class)
                .putExtra("snapshot", snapshotId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        // The id must match a stored history entry; otherwise findBySnapshotId returns null and
        // the next lines throw.
        SnapshotHistory snapshot = SnapshotHistoryController.findBySnapshotId(getIntent().getStringExtra("snapshot"));
        ReceiptViews views = new ReceiptViews(this);
        views.toolbar.setTitle(snapshot.getStatusStringRes());
        // A null message hides the view, and setting null text below leaves it empty.
        views.messageText.setVisibility(snapshot.getMetaMessage() == null ? View.GONE : View.VISIBLE);
        views.messageText.setText(snapshot.getMetaMessage());
        setSupportActionBar(views.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticsTracker.track("Receipt Viewed", "Receipt Status", snapshot.getItemStatus(),
                "Receipt Upload Date", snapshot.getUploadDate());
    }

    private static class ReceiptViews {
        private final Toolbar toolbar;
        private final TextView messageText;

        private ReceiptViews(ReceiptActivity activity) {
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            messageText = (TextView) activity.findViewById(R.id.txt_message);
        }
    }

}
