/*
 * Lists the user's receipt snapshots, newest first, with a status on each row. Each onResume
 * registers for ACTION_RESPONSE broadcasts and calls loadSnapshots(true), which sends a
 * GET_SNAPSHOTS request through the host NetworkActivity. When the matching response broadcast
 * arrives, loadSnapshots(false) reloads the list from the local store. The snapshots field is
 * shared with SnapshotAdapter, which reads it for counting, binding and clicks. Row clicks travel
 * from SnapshotViewHolder through the ViewClickListener interface to the adapter, which opens
 * either the scanner or the receipt screen.
 */
package com.daltara.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.activities.ReceiptActivity;
import com.daltara.app.activities.ScannerActivity;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.listeners.ViewClickListener;
import com.daltara.app.model.realm.SnapshotHistory;
import com.daltara.app.utils.network.RequestCodes;
import il.co.taldatro.infrastructure.activity.NetworkActivity;

import java.util.List;

public class ReceiptsFragment extends Fragment {
    private ReceiptsLayoutHolder holder;
    /**
     * Null until the first local read. Each loadSnapshots(false) replaces the whole list rather
     * than editing it, and the adapter reads it on every call.
     */
    private List<SnapshotHistory> snapshots;
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GET_SNAPSHOTS is the request code sent in loadSnapshots(true). Other responses, and a missing
            // code (0), are ignored.
            int requestCode = intent.getIntExtra("com.ourcartapp.EXTRA_REQUEST_CODE", 0);
            if (requestCode == RequestCodes.GET_SNAPSHOTS) {
                loadSnapshots(false);
            }
        }
    };

    /**
     * With true, sends GET_SNAPSHOTS and shows the progress view, but only when nothing has been
     * loaded yet. With false, reads the local store and hides the progress view. In both cases a
     * null or empty list leaves the RecyclerView untouched. The adapter is created on the first
     * non-empty load and reused after that.
     */
    private void loadSnapshots(boolean fromServer) {
        // The server request carries the latest inbox level from the history store as its only
        // parameter, and no body.
        if (fromServer) {
            ((NetworkActivity) getActivity()).executeRequest(RequestCodes.GET_SNAPSHOTS, new String[]{SnapshotHistoryController.findLatestInboxLevel()}, null);
            if (snapshots == null) {
                holder.progressView.setVisibility(View.VISIBLE);
            }
        } else {
            // Reassigning the field is enough for the existing adapter, which reads snapshots
            // directly, once notifyDataSetChanged runs below.
            snapshots = SnapshotHistoryController.findAllNewestFirst();
            holder.progressView.setVisibility(View.GONE);

        }

        // For example, a first read of three entries installs a SnapshotAdapter showing three
        // rows; a later read of five only notifies that adapter, which then reports five items.
        if (snapshots != null && snapshots.size() != 0) {
            if (holder.list.getAdapter() == null) {
                holder.list.setAdapter(new SnapshotAdapter());
            } else {
                holder.list.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receipts, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistered on pause so responses arriving while the fragment is not resumed do not
        // reload the list; onResume registers again and requests fresh data.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(responseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(responseReceiver, new IntentFilter("com.ourcartapp.ACTION_RESPONSE"));

        // Runs on every resume. On the first one snapshots is still null, so the progress view
        // appears; later resumes keep the current rows visible while the request runs.
        loadSnapshots(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        holder = new ReceiptsLayoutHolder(view);

        // Rows are separated by the divider_list drawable, added once per created view.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_list));
        holder.list.addItemDecoration(decoration);
    }

    private class ReceiptsLayoutHolder {
        private final RecyclerView list;
        private final View progressView;

        public ReceiptsLayoutHolder(View root) {
            list = (RecyclerView) root.findViewById(R.id.r_snapshots);
            progressView = root.findViewById(R.id.progress);
        }
    }

    /**
     * Both the whole row and the scan button report to onClick. It forwards the clicked view and
     * the holder's adapter position to the listener, which tells the two apart by view id.
     */
    private static class SnapshotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView statusIcon;
        private final TextView statusText;
        private final TextView scanButton;
        private final TextView detailsText;
        private final TextView starsText;
        private final View starsLayout;
        private ViewClickListener listener;

        private SnapshotViewHolder(View itemView, ViewClickListener listener) {
            super(itemView);

            this.listener = listener;

            statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            scanButton = (TextView) itemView.findViewById(R.id.btn_scan);
            scanButton.setOnClickListener(this);
            detailsText = (TextView) itemView.findViewById(R.id.txt_details);
            starsText = (TextView) itemView.findViewById(R.id.txt_stars);
            starsLayout = itemView.findViewById(R.id.lyt_stars);

            itemView.setOnClickListener(this);
        }

        public static SnapshotViewHolder create(ViewGroup parent, ViewClickListener listener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_snapshot, parent, false);
            return new SnapshotViewHolder(itemView, listener);
        }

        /**
         * Starts by hiding the stars row because holders are recycled; only VALIDATED and SCANNED
         * show it again, with the star count. Those two use the same validated icon and text and
         * differ only in the scan button.
         */
        private void bind(SnapshotHistory snapshotHistory) {
            starsLayout.setVisibility(View.GONE);
            switch (snapshotHistory.getItemStatus()) {
                case PENDING:
                    statusIcon.setImageResource(R.drawable.ic_snapshot_status_pending);
                    statusText.setText(R.string.pending);
                    scanButton.setVisibility(View.GONE);
                    break;
                case VALIDATED:
                    statusIcon.setImageResource(R.drawable.ic_snapshot_status_validated);
                    statusText.setText(R.string.validated);

                    starsText.setText(String.valueOf(snapshotHistory.getStars()));
                    starsLayout.setVisibility(View.VISIBLE);

                    // Among the cases, only this one can make the scan button visible: a VALIDATED
                    // entry whose id is found through SnapshotController.findByPublicId.
                    if (SnapshotController.findByPublicId(snapshotHistory.getSnapshotIdValue()) != null) {
                        scanButton.setVisibility(View.VISIBLE);
                    } else {
                        scanButton.setVisibility(View.GONE);
                    }
                    break;
                case SCANNED:
                    statusIcon.setImageResource(R.drawable.ic_snapshot_status_validated);
                    statusText.setText(R.string.validated);

                    starsText.setText(String.valueOf(snapshotHistory.getStars()));
                    starsLayout.setVisibility(View.VISIBLE);

                    scanButton.setVisibility(View.GONE);
                    break;
                case INVALID:
                    statusIcon.setImageResource(R.drawable.ic_snapshot_status_invaild);
                    statusText.setText(R.string.invalid);
                    scanButton.setVisibility(View.GONE);
                    break;
            }

            // The label is set after the switch, so it is updated whatever the status.
            detailsText.setText(snapshotHistory.getDisplayLabel());
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it is the row's current index in the
                // adapter rather than the index it was bound with.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Reads the enclosing fragment's snapshots list directly and holds no copy. loadSnapshots
     * creates the adapter only when that list is non-null and non-empty, so getItemCount has a
     * list to measure.
     */
    private class SnapshotAdapter extends RecyclerView.Adapter<SnapshotViewHolder> implements ViewClickListener {
        @Override
        public int getItemCount() {
            return snapshots.size();
        }

        @Override
        public SnapshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SnapshotViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * A tap on the scan button opens the scanner for that snapshot id, updates its history
         * entry and hides the button at once. Any other tap on the row opens the receipt screen
         * for the same id.
         */
        @Override
        public void onItemClick(View view, int position) {
            if (view.getId() == R.id.btn_scan) {
                SnapshotHistory snapshotHistory = snapshots.get(position);
                ScannerActivity.start(getContext(), snapshotHistory.getSnapshotIdValue());
                SnapshotHistoryController.updateHistory(snapshotHistory);
                view.setVisibility(View.GONE);
            } else {
                ReceiptActivity.start(getActivity(), snapshots.get(position).getSnapshotIdValue());
            }
        }

        public void bindHolder(SnapshotViewHolder holder, int position) {
            holder.bind(snapshots.get(position));
        }

        public SnapshotViewHolder createHolder(ViewGroup parent, int viewType) {
            // viewType is not used: every row is inflated from list_item_snapshot, with this
            // adapter as its click listener.
            return SnapshotViewHolder.create(parent, this);
        }
    }
}
