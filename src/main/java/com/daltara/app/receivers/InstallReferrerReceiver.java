/*
 * Handles the install-referrer broadcast. It saves the referrer string and passes the same intent
 * to Mixpanel's referrer receiver. Unless a stored flag shows an earlier success, it also reports
 * an install event to the API on a worker thread, held open by goAsync.
 */
package com.daltara.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.ourcartapp.R;
import com.daltara.app.model.json.Event;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.utils.network.request.ApiRequest;

import java.util.concurrent.ExecutionException;

public class InstallReferrerReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("referrer")) {
      PreferenceHelper prefs = PreferenceHelper.getInstance(context);
      prefs.put(R.string.key_referrer, intent.getStringExtra("referrer"));
      new com.mixpanel.android.mpmetrics.InstallReferrerReceiver().onReceive(context, intent);
      if (!prefs.getBoolean(R.string.pref_is_install_event_triggered, false)) {
        // Volley answers on the main thread, so the wait runs on a worker thread.
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest.execute(context, RequestCodes.EVENT_INSTALL, null, new Event(), future);
        try {
          future.get();
          // The flag is set only when future.get() returns without error, so a failed or
          // interrupted request leaves it false and the next referrer broadcast sends the event
          // again.
          prefs.put(R.string.pref_is_install_event_triggered, true);
        } catch (ExecutionException | InterruptedException e) {
          // dont set pref_is_install_event_triggered, try next time
        }
        // This runs on success and on failure alike, releasing the broadcast that goAsync kept
        // alive.
        pendingResult.finish();
        }).start();
      }
    }
  }
}
