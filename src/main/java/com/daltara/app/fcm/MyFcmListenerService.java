/*
 * Handles incoming Firebase Cloud Messaging pushes by reading the data payload: one message id
 * starts the snapshot service, and any other push is shown as a notification.
 */
package com.daltara.app.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltara.app.SnapshotService;
import com.daltara.app.receivers.NotificationReceiver;
import com.daltara.app.utils.AppLog;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = MyFcmListenerService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // message id "5" starts the snapshot service instead of showing a notification
            if ("5".equals(message.getData().get("messageId"))){
                SnapshotService.start(this);
                return;
            }

            String toShow = message.getData().get("message");

            // mp_message, when present, takes priority over message.
            if (message.getData().containsKey("mp_message"))
                toShow = message.getData().get("mp_message");

            NotificationReceiver.showNotification(getApplicationContext(), toShow);
        } catch (Exception e){
            AppLog.debug(TAG, "Exception while receiving push: " + e.getMessage());
        }
    }
}
