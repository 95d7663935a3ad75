/*
 * Shows a dialog after a receipt snapshot is analyzed, telling the user how many stars they earned
 * and offering to scan again or close. showForSnapshot stores the snapshot public id in the
 * arguments. onCreate reads the id back, loads the snapshot through SnapshotController and the
 * star count from the application settings, and may send a claim request through the host
 * activity. onViewCreated then binds the two buttons and the subtitle, and onClick dismisses after
 * either button is pressed.
 */
package com.daltara.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.activities.BaseActivity;
import com.daltara.app.activities.ScannerActivity;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.realm.Snapshot;
import com.daltara.app.utils.network.RequestCodes;

public class ReceiptAnalyzedDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The same tag is used to look up an existing instance and to show a new one, so
     * showForSnapshot adds no second copy while one is attached.
     */
    public static final String TAG = "m";
    private static final String KEY_SNAPSHOT_ID = "snapshot_id";

    private ReceiptAnalyzedViews views;

    private Settings settings;
    private int earnedStars;
    private Snapshot snapshot;

    public static void showForSnapshot(FragmentActivity activity, String snapshotPublicId) {
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            Bundle arguments = new Bundle();
            arguments.putString(KEY_SNAPSHOT_ID, snapshotPublicId);

            ReceiptAnalyzedDialog dialog = new ReceiptAnalyzedDialog();
            dialog.setArguments(arguments);
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onClick(View view) {
        // Close only dismisses, and scan opens the scanner for the same snapshot before
        // dismissing. Any other view returns early, so the dialog stays open.
        switch (view.getId()) {
            case R.id.btn_close:
                break;

            case R.id.btn_scan:
                ScannerActivity.start(getContext(), snapshot.getPublicId());
                break;

            default:
                return;
        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);

        settings = ((MyApplication) getContext().getApplicationContext()).getSettings();

        String snapshotPublicId = getArguments().getString(KEY_SNAPSHOT_ID);
        snapshot = SnapshotController.findByPublicId(snapshotPublicId);
        // The star count shown is the coin amount the settings hold for type 2, not a value taken
        // from the snapshot.
        earnedStars = settings.getCoinsForType(2);

        // A snapshot with status 2 triggers CLAIM_RECEIPT_STARS with its public id. The host activity must
        // be a BaseActivity, or the cast throws. This runs in every onCreate, so it also runs when
        // the dialog is recreated.
        if (snapshot.getStatus() == 2) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.executeRequest(RequestCodes.CLAIM_RECEIPT_STARS, new String[]{ snapshot.getPublicId() }, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_receipt_analyzed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new ReceiptAnalyzedViews(view);
        views.closeButton.setOnClickListener(this);
        views.scanButton.setOnClickListener(this);

        // earnedStars was set in onCreate, which runs before onViewCreated, so the subtitle gets
        // the final value here.
        views.subtitleText.setText(getString(R.string.you_earned_n_stars, earnedStars));
    }

    /**
     * Looks up the layout's views once, right after inflation, and keeps them for the listeners
     * and the text.
     */
    private static class ReceiptAnalyzedViews {

        private final TextView subtitleText;
        private final View scanButton;
        private final View closeButton;

        private ReceiptAnalyzedViews(View view) {
            subtitleText = (TextView) view.findViewById(R.id.txt_subtitle);
            scanButton = view.findViewById(R.id.btn_scan);
            closeButton = view.findViewById(R.id.btn_close);
        }
    }
}
