/*
 * Reacts to a Firebase token refresh by reporting the new token to analytics and, for an account
 * verified with an API key, sending it to the server through a blocking Volley request.
 */
package com.daltara.app.fcm;

import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ourcartapp.R;
import com.daltara.app.model.json.PushToken;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.utils.network.request.ApiRequest;

import il.co.taldatro.infrastructure.network.RequestQueue;

import java.util.concurrent.ExecutionException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getName();

    /**
     * Perform pushing push token on the device to the server.
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private void registerPushToken(String token) throws InterruptedException, ExecutionException {
        Account account = PreferenceHelper.getInstance(this).getObject(R.string.pref_account, Account.class);

        // No request is sent unless the stored account is verified with an API key.
        if (account == null || !account.isVerifiedWithApiKey()){
            return;
        }

        PushToken pushToken = new PushToken(token);
        // The same future is both success and error listener, so get() below returns the response
        // or throws ExecutionException for a request error.
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest request = (ApiRequest) ApiRequest.create(this, RequestCodes.ENABLE_PUSH_NOTIFICATIONS, null, pushToken, future, future);

        RequestQueue.getInstance(this).addToRequestQueue(request);
        // Blocks the calling thread until the queued request completes.
        future.get();
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // Analytics receives the token before the server registration and regardless of its
        // outcome.
        AnalyticsTracker.setPushRegistrationId(refreshedToken);
        try {
            registerPushToken(refreshedToken);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
