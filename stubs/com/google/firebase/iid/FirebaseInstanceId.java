// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). The served
// Firebase releases no longer have the API this app uses (getToken, FirebaseInstanceIdService)
// and the push service cannot be reached. The token here is a random id made on the first
// getToken() call and kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token of this install; made on the first call. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
