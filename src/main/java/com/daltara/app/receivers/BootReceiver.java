package com.daltara.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot, so the daily reminder is scheduled again. ScheduleManager enables
 * this receiver when it schedules the first time.
 */
public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      ScheduleManager.scheduleReminders(context);
    }
  }
}
