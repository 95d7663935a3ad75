/*
 * Shows a sending screen with a progress bar and a random fun fact while a photo group uploads,
 * then hands off to a result dialog or the fraud warning. Upload progress and outcome arrive as
 * local broadcasts on "UPLOAD_LISTENER", sent through sendUploadEvent and handled by
 * uploadReceiver. Listening happens only between onResume and onPause. onResume registers the
 * receiver and posts a repeating poll, and when the upload service has already stopped it reads
 * the outcome from the stored PhotoGroup instead. The static isInForeground and fraudDetected
 * flags are shared by all instances and are reset in onStop.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.init.FragmentCallbacks;
import com.daltara.app.dialogs.UploadResultDialog;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.ui.photo.upload.SendingImageService;
import com.daltara.app.utils.AppUtils;

import java.util.Random;

public class LoadingActivity extends BaseActivity implements FragmentCallbacks.OnFragmentListener {

    /****Constants************************************************************/
    public static int pollIntervalMillis = 60 * 1000;
    /****IDs******************************************************************/
    public static boolean isInForeground;
    /**
     * When set, onResume opens the fraud warning instead of listening for the upload; onStop
     * clears it together with isInForeground.
     */
    public static boolean fraudDetected;
    protected PhotoGroup photoGroup;
    private LoadingViews views;
    /**
     * Moves to STATE_UPLOAD_COMPLETE the first time onResume finds the service stopped, so the
     * stored result is shown once per instance rather than on every resume.
     */
    private UploadState uploadState = UploadState.STATE_NORMAL;
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UploadEventType type = (UploadEventType) intent.getSerializableExtra("com.daltara.app.EXTRA_TYPE");
            // Broadcasts without a type extra are ignored.
            if (type == null) return;
            switch (type) {
                case PROGRESS:
                    int progress = intent.getIntExtra("com.daltara.app.PROGRESS", 0);
                    updateProgress(progress);
                    break;
                // Both failure kinds lead to the same error dialog.
                case FAIL_UNKNOWN:
                case FAIL_INTERNET:
                    goToErrorScreen();
                    break;
                case FAIL_FRAUD:
                    showFraudWarning();
                    break;
                case SUCCESS:
                    goToSuccessScreen();
                    break;
            }
        }
    };
    private Handler handler = new Handler();
    /**
     * Each run shows the error dialog if a LoadingActivity is in the foreground, then reposts
     * itself, so it repeats every pollIntervalMillis until stopListening removes it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInForeground) {
                goToErrorScreen();
            }
            handler.postDelayed(pollRunnable, pollIntervalMillis);
        }
    };


    /****Implementation*****************************************************/
    public static void startForGroup(Context context, long groupId) {
        Intent intent = new Intent(context, LoadingActivity.class).putExtra("com.daltara.app.EXTRA_GROUP_ID", groupId);
        context.startActivity(intent);
    }

    /**
     * Broadcasts an upload event on the 'UPLOAD_LISTENER' action
     */
    public static void sendUploadEvent(Context context, UploadEventType type) {
        // The action string must match the IntentFilter registered in onResume; local broadcasts
        // stay inside the app process.
        Intent intent = new Intent("UPLOAD_LISTENER");
        intent.putExtra("com.daltara.app.EXTRA_TYPE", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Undoes both registrations made in onResume; called from onPause and when onResume finds no
     * network.
     */
    private void stopListening() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        handler.removeCallbacks(pollRunnable);
    }

    void updateProgress(int progress) {
        views.progressBar.setProgress(progress);
    }

    /****Android methods*****************************************************/
    @Override
    public void onDialogDismissed(DialogFragment fragment) {
        if (fragment instanceof UploadResultDialog) {
            // When the result dialog is dismissed, this activity and those below it in the task are
            // finished.
            finishAffinity();
        }
    }

    void goToErrorScreen() {
        // Start error dialog
        UploadResultDialog.showResult(this, 1);
    }

    void showFraudWarning() {
        GeneralFragmentContainerActivity.start(this, GeneralFragmentContainerActivity.WarningType.FRAUD_WARNING);
        finish();
    }

    void goToSuccessScreen() {
        // Start success dialog
        UploadResultDialog.showResult(this, 0);
    }

    /**
     * Back is swallowed and only shows a toast, so the screen is left through the result dialog or
     * the fraud warning.
     */
    @Override
    public void onBackPressed() {
        ((MyApplication) getApplication()).showToast(R.string.wait_while_receipt_is_sending);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading);
        String[] items = getResources().getStringArray(R.array.fun_facts);
        this.views = new LoadingViews(this);
        // Picks an index from 0 to length − 1, e.g. 0 to 9 for ten facts; the fun_facts array must
        // not be empty, since nextInt(0) throws.
        int index = new Random().nextInt(items.length);
        views.funFactText.setText(items[index]);
    }

    @Override
    protected void onPause() {
        // The receiver and the poll are both dropped while paused, so broadcasts sent meanwhile
        // are not received; onResume registers and posts them again.
        stopListening();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fraud flag set before this resume skips registering the receiver and the poll
        // entirely.
        if (fraudDetected) {
            GeneralFragmentContainerActivity.start(this, GeneralFragmentContainerActivity.WarningType.FRAUD_WARNING);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("UPLOAD_LISTENER"));
            // The first poll runs pollIntervalMillis after each resume (60 × 1000 = 60 000 ms, one
            // minute); onPause removes it again.
            handler.postDelayed(pollRunnable, pollIntervalMillis);
            // The group id comes from the extra that startForGroup sets; getExtras() returns null
            // when there are no extras, and this line then throws. If findById finds no group, no
            // stored result is checked, but the receiver and the poll stay active.
            photoGroup = PhotoGroup.findById(PhotoGroup.class, getIntent().getExtras().getLong("com.daltara.app.EXTRA_GROUP_ID"));
            if (photoGroup != null) {
                if (AppUtils.isNetworkAvailable(this)) {
                    if (SendingImageService.isRunning(this) == false && uploadState == UploadState.STATE_NORMAL) {
                        // Upload service is no longer running: its result broadcast came while
                        // paused, so the stored group gives the result.
                        uploadState = UploadState.STATE_UPLOAD_COMPLETE;
                        // Fraud is checked first, then DONE status; any other status counts as a
                        // failure.
                        if (photoGroup.isFraud()) {
                            showFraudWarning();
                        } else if (photoGroup.getStatus() == PhotoGroup.DONE) {
                            goToSuccessScreen();
                        } else {
                            goToErrorScreen();
                        }
                    }
                } else {
                    // With no network, listening stops and the error dialog shows at once,
                    // whatever the upload state.
                    stopListening();
                    goToErrorScreen();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read by pollRunnable, so the poll shows the error only while the screen is visible.
        isInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isInForeground = false;
        fraudDetected = false;
    }

    /****Types****************************************************************/
    private enum UploadState {
        STATE_NORMAL,
        STATE_UPLOAD_COMPLETE
    }

    public enum UploadEventType {
        SUCCESS,
        PROGRESS,
        FAIL_INTERNET,
        FAIL_UNKNOWN,
        FAIL_FRAUD
    }

    /****Static classes*******************************************************/
    private static class LoadingViews {

        /****IDs**************************************************************/
        private final ProgressBar progressBar;
        private final TextView funFactText;
        /****Implementation*****************************************************/

        public LoadingViews(Activity activity) {
            progressBar = (ProgressBar) activity.findViewById(R.id.view_progress);
            funFactText = (TextView) activity.findViewById(R.id.txt_fun_fact);
        }
    }

}
