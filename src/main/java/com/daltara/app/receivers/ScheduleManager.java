/*
 * Drives daily re-engagement reminders. While the stored user activity records no snap,
 * scheduleReminders sets a repeating daily alarm at 20:00 that broadcasts to this receiver, and it
 * enables BootReceiver. On each alarm, onReceive reads the stored install, register, snap and
 * last-activity times and turns them into whole-day ages. From these it picks at most one
 * reminder: a sign-up, snap or come-back nudge. The chosen intent carries a string-array resource
 * id, which showReminder turns into a notification that opens the target activity.
 */
package com.daltara.app.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ourcartapp.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.utils.PreferenceHelper;

import java.util.Calendar;

public class ScheduleManager extends BroadcastReceiver {

  /**
   * NotificationReceiver.showNotification also posts under id 0, so a reminder and a receipt
   * notification replace each other.
   */
  private static final int NOTIFICATION_ID = 0;

  private static final int REMINDER_REQUEST_CODE = 0;

  /**
   * The alarm is identified by this request code and intent. Calling scheduleReminders again
   * therefore replaces the existing alarm rather than adding a second one.
   */
  private static final int ALARM_REQUEST_CODE = 3421;

  public static void scheduleReminders(Context context) {
    UserActivity userActivity = PreferenceHelper.getInstance(context).getObject(R.string.pref_user_activity, UserActivity.class);
    // Only users with no recorded snap get the alarm; a snap time of 0 means none is stored.
    if (userActivity.getSnapTime() == 0) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, ScheduleManager.class);
      PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, 0);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // This sets today's date at 20:00 but keeps the current seconds and millis. The alarm then
      // repeats every INTERVAL_DAY from that moment.
      calendar.set(Calendar.HOUR_OF_DAY, 20);
      calendar.set(Calendar.MINUTE, 0);
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
              AlarmManager.INTERVAL_DAY, alarmIntent);
      ComponentName receiver = new ComponentName(context, BootReceiver.class);
      PackageManager pm = context.getPackageManager();
      // Enables BootReceiver so it receives broadcasts from now on; DONT_KILL_APP keeps the
      // running process alive during the change.
      pm.setComponentEnabledSetting(receiver,
              PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
              PackageManager.DONT_KILL_APP);
    }
  }

  /**
   * Returns the whole days between timeInMillis and now, rounded down and direction-free because
   * of Math.abs. For example, a time 36 hours ago gives 129600000 / 86400000 = 1.
   */
  private int daysSince(long timeInMillis) {
    Calendar calendar = Calendar.getInstance();
    long now = calendar.getTimeInMillis();
    return (int) (Math.abs(timeInMillis - now) / (24 * 3600 * 1000));
  }

  private void showReminder(Context context, Intent intent) {
    intent.putExtra("from", "notification");
    // The extra is the string-array id set by onReceive, and only the first message of that array
    // is shown.
    int resourceId = intent.getExtras().getInt("resource");
    String[] messages = context.getResources().getStringArray(resourceId);
    // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same activity class is
    // reused and its extras are replaced by this reminder's.
    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), REMINDER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      int color = context.getResources().getColor(R.color.light_blue);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
              .setContentText(messages[0])
              .setContentIntent(pendingIntent)
              .setSmallIcon(R.drawable.ic_notification)
              .setDefaults(Notification.DEFAULT_ALL)
              .setContentTitle(context.getString(R.string.snapstar));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder.setColor(color);
      }
      notificationManager.notify(NOTIFICATION_ID, builder.build());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    UserActivity userActivity = PreferenceHelper.getInstance(context).getObject
            (R.string.pref_user_activity, UserActivity.class);
    Intent notificationIntent = null;
    // Users who installed but never registered get sign-up nudges on days 1, 2 and 4 after
    // install. Any other day count picks nothing here.
    if (userActivity.getRegisterTime() == 0 && userActivity.getInstallTime() != 0) {
      int days = daysSince(userActivity.getInstallTime());
      switch (days) {
        case 1:
          notificationIntent = new Intent(context, SignUpActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_sign_up_1);
          notificationIntent.putExtra("type", "didn't sign up 1");
          notificationIntent.putExtra("action", "sign up");
          break;
        case 2:
          notificationIntent = new Intent(context, SignUpActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_sign_up_2);
          notificationIntent.putExtra("type", "didn't sign up 2");
          notificationIntent.putExtra("action", "sign up");
          break;
        case 4:
          notificationIntent = new Intent(context, SignUpActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_sign_up_3);
          notificationIntent.putExtra("type", "didn't sign up 3");
          notificationIntent.putExtra("action", "sign up");
          break;
      }
    }

    // Registered users with no snap get snap nudges on days 2, 4 and 6 after registering. A match
    // here overwrites any sign-up intent chosen above.
    if (userActivity.getSnapTime() == 0 && userActivity.getRegisterTime() != 0) {
      int days = daysSince(userActivity.getRegisterTime());
      switch (days) {
        case 2:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_snap_1);
          notificationIntent.putExtra("type", "didn't snap 1");
          notificationIntent.putExtra("action", "snap");
          break;
        case 4:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_snap_2);
          notificationIntent.putExtra("type", "didn't snap 2");
          notificationIntent.putExtra("action", "snap");
          break;
        case 6:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_snap_3);
          notificationIntent.putExtra("type", "didn't snap 3");
          notificationIntent.putExtra("action", "snap");
          break;
      }
    }


    // Registered users idle for 7, 14 or 21 days get come-back nudges. This block is checked last,
    // so a match wins over both earlier blocks; for example, last activity 14 days ago gives
    // did_not_open_2.
    if (userActivity.getLastActivityTime() != 0 && userActivity.getRegisterTime() != 0) {
      int days = daysSince(userActivity.getLastActivityTime());
      switch (days) {
        case 7:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_open_1);
          notificationIntent.putExtra("type", "didn't open 1");
          notificationIntent.putExtra("action", "dashboard");
          break;
        case 14:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_open_2);
          notificationIntent.putExtra("type", "didn't open 2");
          notificationIntent.putExtra("action", "dashboard");
          break;
        case 21:
          notificationIntent = new Intent(context, MainActivity.class);
          notificationIntent.putExtra("resource", R.array.did_not_open_3);
          notificationIntent.putExtra("type", "didn't open 3");
          notificationIntent.putExtra("action", "cash out");
          break;
      }
    }
    // Day counts that match no case leave the intent null, and no reminder is posted for that
    // alarm.
    if (notificationIntent != null) {
      showReminder(context, notificationIntent);
    }


  }
}
