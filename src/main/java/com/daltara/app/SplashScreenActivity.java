/*
 * The launcher screen requests the settings on create. When that request succeeds it reads the
 * stored account, opens the main screen or the tour, and finishes itself so Back does not return
 * to the splash. Other request results only reach the base class.
 */
package com.daltara.app;

import android.content.Intent;
import android.os.Bundle;

import com.daltara.app.activities.BaseActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.TourActivity;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.network.RequestCodes;
import com.ourcartapp.R;

/**
 * The launcher: loads the settings, then opens the main screen for a verified user and the tour
 * for everyone else.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        executeRequest(RequestCodes.SETTINGS, null, null);
    }

    @Override
    public <Z, T> void onRequestSuccessWithArgs(int requestId, String[] params, Z data, T response) {
        super.onRequestSuccessWithArgs(requestId, params, data, response);
        if (requestId == RequestCodes.SETTINGS) {
            Account account = preferences.getObject(R.string.pref_account, Account.class);
            // The choice rests on the account kept in preferences, not on the settings answer; any
            // account not verified with an API key goes to the tour.
            if (account.isVerifiedWithApiKey()) {
                MainActivity.start(this);
            } else {
                startActivity(new Intent(this, TourActivity.class));
            }
            finish();
        }
    }
}
