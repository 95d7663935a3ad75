/*
 * Shows app notifications. A static helper builds an expandable, auto-cancelling notification that
 * restarts the MainActivity task when tapped. The receiver calls it only for SnapshotService's
 * receipt-analyzed action and ignores every other action.
 */
package com.daltara.app.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ourcartapp.R;
import com.daltara.app.SnapshotService;
import com.daltara.app.activities.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {

  public static void showNotification(Context context, String text) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    int color = ContextCompat.getColor(context, R.color.light_blue);
    Intent intent = new Intent(context, MainActivity.class);
    // makeRestartActivityTask opens MainActivity as the root of a fresh task. With request code 0
    // and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused and its extras are
    // updated.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, Intent.makeRestartActivityTask(intent.getComponent()), PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notification = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.snapstar))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setColor(color)
            .setAutoCancel(true)
            .build();
    // The id is fixed at 0, so each new notification replaces the one already shown under that id.
    notificationManager.notify(0, notification);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (SnapshotService.ACTION_RECEIPT_ANALYZED.equals(intent.getAction())) {
      showNotification(context, context.getString(R.string.receipt_analyzed_claim_your_stars_now));
    }
  }
}
