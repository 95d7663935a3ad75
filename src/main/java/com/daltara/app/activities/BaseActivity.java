/*
 * Shared base for the app's screens on top of NetworkActivity: it builds every API request through
 * ApiRequest, intercepts API errors by numeric code before the default handling, and stores the
 * results of some request types in preferences or application settings. onCreate loads the
 * preference and balance singletons and then checks the app version, so any method that reads
 * preferences must run after onCreate. A successful UPGRADE request records the new version and
 * starts a SETTINGS request, whose success then saves the settings. onResume registers the push
 * token, clears notifications and removes the notification marker from the current intent.
 */
package com.daltara.app.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.orm.SugarRecord;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ourcartapp.R;
import com.daltara.app.BaseActivityCallbacks;
import com.daltara.app.GeneralFragmentContainerActivity;
import com.daltara.app.MyApplication;
import com.daltara.app.SplashScreenActivity;
import com.daltara.app.dialogs.InviteFriendsDialog;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.PushToken;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.Snapshot;
import com.daltara.app.model.json.UserDevice;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.invite.MyInviteCode;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.request.ApiRequest;
import com.daltara.app.utils.network.RequestCodes;

import il.co.taldatro.infrastructure.activity.NetworkActivity;
import il.co.taldatro.infrastructure.interfaces.ActivityLifecycleListener;
import il.co.taldatro.infrastructure.models.ApiError;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends NetworkActivity {


    /**
     * Preference store assigned in onCreate; every handler and check below reads or writes it and
     * assumes onCreate has already run.
     */
    protected PreferenceHelper preferences;
    /**
     * Balance manager singleton assigned in onCreate and exposed through getSession, which
     * BaseDialogFragment uses.
     */
    protected BalanceManager session;

    /**
     * Removes a "from" extra equal to "notification" and stores the changed intent with setIntent,
     * so later getIntent calls no longer see the marker. If the intent has no extras, the call
     * throws, the exception is swallowed and the intent is left unchanged.
     */
    private void handleNotificationIntent(Intent intent) {
        try {
            String fromWho = intent.getExtras().getString("from");
            if ("notification".equals(fromWho)) {
                intent.removeExtra("from");
                setIntent(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Request createRequest(int requestCode, String[] args, Object payload) {
        // Every request built for executeRequest goes through ApiRequest.create with this activity
        // as the context; the last argument is always null here.
        return ApiRequest.create(this, requestCode, args, payload, null);
    }

    @Override
    protected ActivityLifecycleListener createDelegate() {
        // The same callbacks class is the lifecycle delegate for BaseCameraActivity, so both kinds
        // of screen share it.
        return new BaseActivityCallbacks(this);
    }

    @Override
    public <T> void onRequestError(int requestCode, VolleyError error, String[] args, T payload) {
        // Only the cases that set handled to true keep the error from reaching NetworkActivity's
        // default handling.
        boolean handled = false;

        // Errors that are not ApiError instances skip the switch and go straight to the base
        // handler.
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;

            switch (apiError.getErrorCode()) {
                case 40100: {
                    // clear stored data and restart from the splash screen; the error still goes to the base handler
                    preferences.clear();
                    Intent intent = new Intent(this, SplashScreenActivity.class);
                    // CLEAR_TOP removes any activities above an existing splash instance in the
                    // task, and finish() then closes this screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;

                case 40904:
                    // Opens the gift card warning screen in place of the generic error handling.
                    GeneralFragmentContainerActivity.start(this, GeneralFragmentContainerActivity.WarningType.GIFT_CARD_WARNING);
                    handled = true;
                    break;

                case 40905: {
                    // If the loading screen is in the foreground it is notified directly;
                    // otherwise only the static LoadingActivity.fraudDetected field is set.
                    if (LoadingActivity.isInForeground) {
                        LoadingActivity.sendUploadEvent(this, LoadingActivity.UploadEventType.FAIL_FRAUD);
                    } else {
                        LoadingActivity.fraudDetected = true;
                    }

                    handled = true;

                    // The payload is the request's JSON body. Its snapshot filename finds the
                    // local photo group, whose IS_FRAUD column is then set to 1 with raw SQL. A
                    // payload that is not a String skips this marking, but the error is still
                    // counted as handled.
                    if (payload instanceof String) {
                        String filename = JsonHelper.fromJson((String) payload, Snapshot.class).getFilename();
                        PhotoGroup photoGroup = PhotoGroup.getGroupBySnapshotName(filename);
                        if (photoGroup != null) {
                            SugarRecord.executeQuery("UPDATE PHOTO_GROUP SET IS_FRAUD=? WHERE ID =? ","1", photoGroup.getId() + "");
                        }
                    }
                }
                break;

                case 40907: {
                    try {
                        // A payload that is not a String or is not valid JSON throws, and the
                        // exception is swallowed, so the error still counts as handled without any
                        // deletion. A missing key makes optString return an empty string.
                        String snapshotId = new JSONObject((String) payload).optString("snapshotId");
                        PhotoGroup.deletePhotoGroupBySnapshotId(snapshotId);
                    } catch (Exception e) {
                    }
                    handled = true;
                }
                break;

                case 40908: {

                    // Error code 40908 is consumed with no further action.
                    handled = true;
                }
                break;

                case 41000: {
                    // The update dialog cannot be cancelled, so the user stays blocked on it.
                    showUpdateDialog();
                    handled = true;
                }
                break;
            }
        }

        if (!handled) {
            super.onRequestError(requestCode, error, args, payload);
        }
    }


    @Override
    public <Z, T> void onRequestSuccessWithArgs(int requestId, String[] args, Z payload, T response) {
        // Whichever case matches, the call still falls through to super at the end.
        switch (requestId) {
            case RequestCodes.UPDATE_ACCOUNT:
                Account retrievedAccount = (Account) response;

                Account localAccount = preferences.getObject(R.string.pref_account, Account.class);

                // mergeFrom combines the server copy into the locally stored account, and the
                // merged object is written back in place of the old one.
                localAccount.mergeFrom(retrievedAccount);
                preferences.put(R.string.pref_account, localAccount);
                break;

            case RequestCodes.SETTINGS:
                Settings settingsResponse = (Settings) response;
                ((MyApplication) getApplicationContext()).saveSettings(settingsResponse);
                break;

            case RequestCodes.ENABLE_PUSH_NOTIFICATIONS:
                // registerPushToken checks this flag, so once it is set the token request is not
                // sent again.
                preferences.put(R.string.key_is_gcm_registered, true);
                break;

            case RequestCodes.GET_MY_INVITE_CODE:

                Account storedAccount = preferences.getObject(R.string.pref_account, Account.class);
                MyInviteCode myInviteCode = (MyInviteCode) response;
                storedAccount.setInviteCode(myInviteCode.getInviteCode());
                preferences.put(R.string.pref_account, storedAccount);

                // Any stored value for this key counts as share-to-invite; only a missing value,
                // which returns the null default, makes it false.
                String shareToInvite = preferences.getString(R.string.key_share_sw, null);
                boolean isShareToInvite = shareToInvite != null;

                // The request source comes from the original POST body, not from the response;
                // with a non-String payload no dialog is shown.
                if (payload instanceof String) {
                    String postBody = (String) payload;
                    InviteFriendsDialog.showInviteDialog(this, isShareToInvite,
                            JsonHelper.fromJson(postBody, MyInviteCode.class).getRequestSource());
                }

                break;

        }

        super.onRequestSuccessWithArgs(requestId, args, payload, response);
    }

    @Override
    public <T> void onRequestSuccess(int requestId, T response) {
        // Storing the reported version makes the version check in checkAppVersion match on later
        // launches. The follow-up SETTINGS request uses the argument "false", and its success path
        // saves the settings.
        if (requestId == RequestCodes.UPGRADE) {
            UserDevice userDevice = (UserDevice) response;
            preferences.put(R.string.pref_current_application_version, userDevice.getAppVersion());
            executeRequest(RequestCodes.SETTINGS, new String[]{"false"}, null);
        }
        super.onRequestSuccess(requestId, response);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font handling applies to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Check current app version saved in shared prefs with live current app version
     */
    public void checkAppVersion() {
        // Runs only for accounts verified with an API key. The "unknown" default makes the first
        // check always differ from the real version. For example, with a saved "unknown" and a
        // current "2.3", an UPGRADE request is sent; once it succeeds "2.3" is saved and the next
        // check sends nothing.
        Account account = preferences.getObject(R.string.pref_account, Account.class);

        if (account != null && account.isVerifiedWithApiKey()) {
            String savedAppVersion = preferences.getString(R.string.pref_current_application_version, "unknown");
            UserDevice currentUserDevice = new UserDevice(this);
            String currentAppVersion = currentUserDevice.getAppVersion();

            if (!savedAppVersion.equals(currentAppVersion)) {
                executeRequest(RequestCodes.UPGRADE, null, JsonHelper.toJson(currentUserDevice));
            }

        }

    }

    /**
     * Called on every resume. A null token means nothing happens, and the next resume tries again.
     * The analytics tracker receives the token on each resume, but the server request is sent only
     * while the registered flag is unset and the network is available.
     */
    public void registerPushToken() {
        Account account = preferences.getObject(R.string.pref_account, Account.class);

        if (account != null && account.isVerifiedWithApiKey()) {
            boolean isGcmRegistered = preferences.getBoolean(R.string.key_is_gcm_registered, false);
            String token = FirebaseInstanceId.getInstance().getToken();

            if (token != null) {
                AnalyticsTracker.setPushRegistrationId(token);

                if (!isGcmRegistered && AppUtils.isNetworkAvailable(this)) {
                    PushToken pushToken = new PushToken(token);
                    executeRequest(RequestCodes.ENABLE_PUSH_NOTIFICATIONS, null, JsonHelper.toJson(pushToken));
                }
            }
        }
    }

    /**
     * @description dialog to force user's update
     */
    public void showUpdateDialog() {
        // requestFeature must be called before setContentView, or the platform throws; the window
        // flags and the transparent background let the layout fill the screen.
        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(R.layout.dialog_new_version);

        Button btnNewVersionUpdate = (Button) dialog.findViewById(R.id.bdNewVersionUpdate);

        btnNewVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market: scheme opens an installed store app. If no app handles it,
                    // ActivityNotFoundException triggers the fallback to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        // With cancellation off, neither the back key nor an outside touch closes the dialog, and
        // the update button does not dismiss it either.
        dialog.setCancelable(false);
        dialog.show();
    }

    public BalanceManager getSession() {
        return session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons must be set before checkAppVersion reads preferences on the next line.
        preferences = PreferenceHelper.getInstance(this);
        session = BalanceManager.getInstance(this);

        checkAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that handleNotificationIntent, which runs in the onResume
        // that follows, looks at this delivery rather than the original one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPushToken();

        // clear the notification area when the app is opened
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels all notifications this app has posted, not only the one that opened it.
        notificationManager.cancelAll();

        handleNotificationIntent(getIntent());
    }


}
