/*
 * Registers a user by phone number. onNextClick validates the number, requests a code and shows
 * the verification fragment; onDoneClick validates the entered code and sends it for verification.
 * A successful verification builds the account, but continueAfterVerification proceeds only once
 * the database-created broadcast has also arrived, whichever comes first. From there the account
 * is saved and the user either goes through a settings request to the main screen or, without an
 * email, to sign-up. The phone number survives recreation through the saved instance state.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ourcartapp.R;
import com.daltara.app.DatabaseService;
import com.daltara.app.exceptions.CodedException;
import com.daltara.app.fragments.phone.PhoneNumberFragment;
import com.daltara.app.fragments.phone.PhoneVerificationFragment;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.account.PhoneVerification;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.FormValidator;
import com.daltara.app.widgets.StripePatternDrawable;
import com.daltara.app.utils.network.RequestCodes;

import il.co.taldatro.infrastructure.models.ApiError;

import java.util.Calendar;

public class RegistrationActivity extends BaseActivity {

    private PhoneNumberFragment fPhoneNumbers;
    private PhoneVerificationFragment fVerification;
    private String sInsertedPhoneNumber;
    private Account account;
    private boolean databaseReady;
    private BroadcastReceiver databaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the database ready and retries the continuation. If no account has been
            // verified yet, that call does nothing, and a later verification success proceeds
            // directly.
            if ("com.ourcartapp.ACTION_DATABASE_CREATED".equals(intent.getAction())) {
                databaseReady = true;
                continueAfterVerification();
            }
        }
    };

    public static void startRegistration(Activity context, int splashSlide) {
        context.startActivity(new Intent(context, RegistrationActivity.class)
                .putExtra("tour_slide", splashSlide));
    }

    private void recordRegistration() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The registration and snap times receive the same timestamp, and the tutorial step is
        // reset to 1.
        UserActivity userActivity = preferences.getObject(R.string.pref_user_activity, UserActivity.class);
        userActivity.setRegisterTime(currentTime);
        userActivity.setSnapTime(currentTime);
        preferences.put(R.string.pref_user_activity, userActivity);
        preferences.put(R.string.key_tutorial_step, 1);
    }

    private void continueAfterVerification() {
        // Both conditions are required. If the account arrives first, the loading view stays up
        // until the broadcast calls this again.
        if (databaseReady && account != null) {
            preferences.put(R.string.pref_account, account);
            if (account.hasEmail()) {
                AnalyticsTracker.identifyUser(this);
                recordRegistration();
                goToMainScreen();
            } else {
                // Passes the tour slide received at launch on to sign-up, defaulting to 0.
                SignUpActivity.start(this, getIntent().getIntExtra("tour_slide", 0));
                this.finish();
            }
        } else if (account != null) {
            waitForDatabase();
        }
    }

    /**
     * Loads the settings (request 104); its result opens the main screen.
     */
    private void goToMainScreen() {
        executeRequest(RequestCodes.SETTINGS, null, null);
    }

    /**
     * Shows the loading view until the database receiver continues the flow.
     */
    private void waitForDatabase() {
        showLoading();
    }

    private void clearCodeInput() {
        // Clears the code field only when the verification fragment and its view exist.
        if (fVerification != null && fVerification.getView() != null) {
            ((TextView) fVerification.getView().findViewById(R.id.edt_code)).setText("");
        }
    }

    @Override
    public <T> void onRequestError(int requestCode, VolleyError error,
                                String[] args, T payload) {
        // Error code 40914 is handled as a wrong code and 40916 as a server error, and only for
        // the verify request; everything else goes to the base handler.
        boolean wrongCode = error instanceof ApiError && ((ApiError) error).getErrorCode() == 40914;
        boolean serverError = error instanceof ApiError && ((ApiError) error).getErrorCode() == 40916;
        if (requestCode == RequestCodes.VERIFY_CODE && wrongCode) {
            hideLoading();
            Toast.makeText(this, R.string.please_enter_code, Toast.LENGTH_SHORT).show();
            clearCodeInput();
        } else if (requestCode == RequestCodes.VERIFY_CODE && serverError) {
            // Dismissing the server-error dialog closes registration entirely.
            showError(ErrorDisplayMode.DIALOG, "Server Error", error.getMessage(), "OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegistrationActivity.this.finish();
                }
            });
        } else {
            super.onRequestError(requestCode, error, args, payload);
        }
    }

    @Override
    public <T> void onRequestSuccess(int requestCode, T result) {
        super.onRequestSuccess(requestCode, result);
        switch (requestCode) {
            case RequestCodes.VERIFY_CODE:
                AnalyticsTracker.track("Phone Verification Completed");
                PhoneVerification verification = (PhoneVerification) result;
                account = verification.buildUser();
                continueAfterVerification();
                break;
            case RequestCodes.SETTINGS:
                MainActivity.start(this);
                // finishAffinity closes this activity and those below it in the task, so back does
                // not return to registration.
                finishAffinity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard is forced visible only when the phone-number screen count is exactly 2.
        if (AnalyticsTracker.getPhoneNumberScreenCount() == 2) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // The striped background is set on the window before super.onCreate.
        Drawable d = new StripePatternDrawable(this);
        getWindow().setBackgroundDrawable(d);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        preferences.put(R.string.pref_seen_unlock_rewards_dialog, true);
        preferences.put(R.string.pref_seen_unlock_bonus_tooltip, false);
        preferences.put(R.string.pref_seen_upload_receipts_tooltip, false);

        // On a fresh start the phone fragment is shown. On recreation both fragments are found
        // again by tag, and fVerification stays null if it was never shown.
        if (savedInstanceState == null) {
            fPhoneNumbers = PhoneNumberFragment.showIn(this);
        } else {
            fPhoneNumbers = (PhoneNumberFragment) getSupportFragmentManager().findFragmentByTag(PhoneNumberFragment.TAG);
            sInsertedPhoneNumber = savedInstanceState.getString("phone");
            fVerification = (PhoneVerificationFragment) getSupportFragmentManager().findFragmentByTag(PhoneVerificationFragment.TAG);
        }
    }

    public void onDoneClick(View v) {
        AnalyticsTracker.track("SMS Code Entered");
        try {
            String sCode = fVerification.getCode();
            FormValidator.validateCode(sCode);

            executeRequest(RequestCodes.VERIFY_CODE, null, new PhoneVerification(sInsertedPhoneNumber, sCode));
        } catch (CodedException e) {
            Toast.makeText(this, e.getCode(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public void onNextClick(View v) {
        AnalyticsTracker.track("Phone Number Entered");
        try {
            sInsertedPhoneNumber = fPhoneNumbers.getPhoneNumber();
            FormValidator.validateMobile(sInsertedPhoneNumber);

            executeRequest(RequestCodes.SEND_VERIFICATION_CODE, null, new PhoneVerification(sInsertedPhoneNumber));

            // The verification fragment is shown as soon as the request is issued, without waiting
            // for its result.
            fVerification = PhoneVerificationFragment.showIn(this, sInsertedPhoneNumber);
        } catch (CodedException e) {
            Toast.makeText(this, e.getCode(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(databaseReceiver);
        super.onPause();
    }

    public void onResendClick(View v) {
        // Resending reuses the stored number without validating it again and shows the
        // verification fragment again.
        executeRequest(RequestCodes.SEND_VERIFICATION_CODE, null, new PhoneVerification(sInsertedPhoneNumber));
        fVerification = PhoneVerificationFragment.showIn(this, sInsertedPhoneNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the database is not ready, each resume re-registers the receiver and starts the
        // database service again. onPause unregisters the receiver, so broadcasts sent while
        // paused are missed.
        if (!databaseReady) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    databaseReceiver, new IntentFilter("com.ourcartapp.ACTION_DATABASE_CREATED"));
            DatabaseService.start(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate so that the verification requests still have the number after
        // recreation.
        outState.putString("phone", sInsertedPhoneNumber);
        super.onSaveInstanceState(outState);
    }
}
