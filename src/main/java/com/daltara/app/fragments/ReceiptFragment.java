/*
 * Shows one receipt image that ReceiptService downloads, with a percentage while the download
 * runs. The receipt id comes from the "receipt" argument or, when there are no arguments, from the
 * snapshot history entry named by the host activity's "snapshot" extra. onResume starts the
 * download unless it has already finished, and listens for local progress and completion
 * broadcasts until onPause. The receiver acts only on broadcasts for this receipt, and only while
 * a view exists.
 */
package com.daltara.app.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.controllers.SnapshotHistoryController;
import com.daltara.app.utils.network.ReceiptService;
import com.daltara.app.widgets.ReceiptView;

/**
 * @see ReceiptView
 */
public class ReceiptFragment extends Fragment {
    private ReceiptHolder holder;

    private String receiptId;
    /**
     * On completion it loads the local file into the image view, hides the progress text and sets
     * completed. Any other matching action writes the progress: an extra of 40 shows "40%", and a
     * missing extra shows "0%".
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() != null && receiptId.equals(intent.getStringExtra("com.ourcartapp.EXTRA_FILENAME"))) {
                if ("com.ourcartapp.ACTION_COMPLETED".equals(intent.getAction())) {
                    holder.receiptImage.setImageFile(intent.getStringExtra("com.ourcartapp.EXTRA_LOCAL_FILE"));
                    holder.progressText.setVisibility(View.GONE);
                    completed = true;
                } else {
                    holder.progressText.setText(intent.getIntExtra("com.ourcartapp.EXTRA_PROGRESS", 0) + "%");
                }
            }
        }
    };
    /**
     * Lives only in this instance and is not written to a saved-state bundle, so a recreated
     * fragment downloads again on its first resume.
     */
    private boolean completed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiptId = getArguments() == null
                ? SnapshotHistoryController.findBySnapshotId(getActivity().getIntent().getStringExtra("snapshot")).getSnapshotNameValue()
                : getArguments().getString("receipt");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receipt, container, false);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(progressReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ourcartapp.ACTION_COMPLETED");
        intentFilter.addAction("com.ourcartapp.ACTION_PROGRESS");

        // If it was completed before the view re-loaded, do not re-downloaded or start a progress
        if (!completed) {
            ReceiptService.startDownload(getContext(), receiptId);
        }

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(progressReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        holder = new ReceiptHolder(root);
    }

    /**
     * Holds the image and progress views from fragment_receipt. It is built in onViewCreated,
     * before the receiver is registered in onResume.
     */
    private static class ReceiptHolder {
        private final ReceiptView receiptImage;
        private final TextView progressText;

        private ReceiptHolder(View root) {
            receiptImage = (ReceiptView) root.findViewById(R.id.img_receipt);
            progressText = (TextView) root.findViewById(R.id.txt_progress);
        }
    }
}
