/*
 * Starts the app's system-facing entry points the way Android would, by building FCM and
 * instance-ID services with Robolectric and sending boot, alarm and install-referrer broadcasts,
 * then checks their effects through Robolectric shadows, stored preferences and the backend's
 * recorded requests. Before a reminder broadcast, an activity record with chosen install,
 * register, snap and last-activity times is written to preferences, so each case picks which
 * reminder text and target screen appear. Background work is awaited with waitFor, or by idling
 * the main looper where the work runs there.
 */
package com.daltara.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.ReceiptCameraActivity;
import com.daltara.app.activities.SignUpActivity;
import com.daltara.app.activities.TourActivity;
import com.daltara.app.fcm.MyFcmListenerService;
import com.daltara.app.fcm.MyFirebaseInstanceIDService;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.receivers.ScheduleManager;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.NtpClock;
import com.daltara.app.utils.PreferenceHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ourcartapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs the system starts: push, token refresh, reminders, install referrer, clock, analytics. */
public class SystemJobsTest extends AppTestCase {

    /**
     * Spans in milliseconds, DAY being 86,400,000; reminder cases set times a whole number of days
     * plus one HOUR back, so each falls just past that day count rather than exactly on it.
     */
    private static final long DAY = 24 * 3600 * 1000L, HOUR = 3600 * 1000L;

    /** A device has an Android id; requests 105 and 1000 send its hash. */
    @Test
    public void pushStartsSnapshotServiceOrShowsItsMessage() {
        // messageId alone makes the push start the snapshot service instead of posting a
        // notification.
        push("messageId", "5");
        waitFor("the snapshot service", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(SnapshotService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With both message and mp_message present, the notification text comes from mp_message.
        push("message", "Hello", "mp_message", "Your stars are waiting");
        waitFor("a notification", () -> notification() != null);
        assertEquals("Your stars are waiting", text(notification()));
    }

    @Test
    public void refreshedTokenGoesToMixpanelAndTheServer() {
        String apiKey = signIn();
        AnalyticsTracker.identifyUser(app);
        server.failNext("PUT", "/accounts/mine/pushToken", 50000, "down");
        MyFirebaseInstanceIDService failed = refreshToken();
        // The first refresh's PUT fails with 50000; the service still stops itself with the start
        // id 1 that refreshToken passes.
        waitFor("the failed send to end", () -> shadowOf(failed).getStopSelfId() == 1);

        // A second refresh resends the token with the API key and sets the same token as the
        // Mixpanel people push registration id.
        refreshToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("the token sent again", () -> requests("PUT", "/accounts/mine/pushToken").size() == 2);
        BackendServer.Recorded put = requests("PUT", "/accounts/mine/pushToken").get(1);
        assertEquals(apiKey, put.header("X-Api-Key"));
        assertTrue(put.body().contains(token));
        assertEquals(token, mixpanel().getPeople().getPushRegistrationId());
    }

    @Test
    public void bootSchedulesTheDailyReminderThatOpensSignUp() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        long installed = prefs.getObject(R.string.pref_user_activity, UserActivity.class).getInstallTime();
        assertTrue("the first start is the install", System.currentTimeMillis() - installed < 60000);
        // a day later the app starts again
        prefs.put(R.string.pref_user_activity, userActivity(installed - DAY - HOUR, 0, 0, 0));
        // Rerunning onCreate with the install a day and an hour back schedules an alarm;
        // getNextScheduledAlarm removes it, so the later peek sees only what the boot broadcast
        // schedules.
        app.onCreate();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull("scheduled at start", alarms.getNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the daily alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Firing it for a record with an install time but no registration posts the first
        // did-not-sign-up text and targets the sign-up screen.
        alarms.fireAlarm(alarm);
        waitFor("the reminder", () -> notification() != null);
        assertEquals(app.getResources().getStringArray(R.array.did_not_sign_up_1)[0], text(notification()));
        assertEquals(SignUpActivity.class.getName(), opens(notification()));
    }

    @Test
    public void reminderFollowsRegisterSnapAndActivityTimes() {
        long now = System.currentTimeMillis();
        // Registered 2 days and an hour ago with no snap: the did-not-snap text, opening the main
        // screen.
        Notification snap = remind(userActivity(0, now - 2 * DAY - HOUR, 0, 0));
        assertEquals(app.getResources().getStringArray(R.array.did_not_snap_1)[0], text(snap));
        assertEquals(MainActivity.class.getName(), opens(snap));

        // Registered 9 days ago, no snap, last active 7 days and an hour ago: the did-not-open
        // text.
        Notification inactive = remind(userActivity(0, now - 9 * DAY, 0, now - 7 * DAY - HOUR));
        assertEquals(app.getResources().getStringArray(R.array.did_not_open_1)[0], text(inactive));

        // remind returns null here because notifications were cleared before the broadcast and
        // nothing new was posted.
        assertNull("day 3 without sign-up is silent", remind(userActivity(now - 3 * DAY - HOUR, 0, 0, 0)));
    }

    @Test
    public void theSnapReminderOpensTheCameraOnlyOnce() {
        signIn();
        Notification snap = remind(userActivity(0, System.currentTimeMillis() - 2 * DAY - HOUR, 0, 0));
        // MainActivity starts from the intent saved in the snap reminder's content intent, which
        // makes it open the receipt camera.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(snap.contentIntent).getSavedIntent()).setup();
        assertTrue(startedCamera());
        main.pause().stop();  // the camera, then back
        main.restart().start().resume();
        // Coming back to the same instance must not open the camera again, so the reminder's
        // request is acted on once.
        assertFalse(startedCamera());
    }

    @Test
    public void theMainScreenComingToTheForegroundIsTheLastActivity() {
        signIn();
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        long opened = prefs.getObject(R.string.pref_user_activity, UserActivity.class).getLastActivityTime();
        assertTrue(System.currentTimeMillis() - opened < 60000);

        // The record is overwritten with last activity 1, so a later value at or above opened
        // proves the return to the foreground rewrote it.
        prefs.put(R.string.pref_user_activity, userActivity(1, 1, 0, 1));
        main.pause().stop();
        // TRIM_MEMORY_UI_HIDDEN tells the app its UI has gone to the background, so the following
        // start counts as a return to the foreground.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.restart().start();
        assertTrue(prefs.getObject(R.string.pref_user_activity, UserActivity.class).getLastActivityTime() >= opened);
    }

    @Test
    public void installReferrerIsStoredHandedOnAndReportedOnce() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend&utm_campaign=invite");
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        // The first install event fails with 50000, yet the referrer is already stored and its
        // utm_source passed to Mixpanel's referral preferences.
        server.failNext("POST", "/accounts/event/install", 50000, "down");
        app.sendBroadcast(referrer);
        waitForRequest("POST", "/accounts/event/install");
        assertEquals("utm_source=friend&utm_campaign=invite", prefs.getString(R.string.key_referrer, null));
        assertEquals("friend", app.getSharedPreferences("com.mixpanel.android.mpmetrics.ReferralInfo",
                Context.MODE_PRIVATE).getString("utm_source", null));

        // The second broadcast resends the event; its success sets the install-event flag.
        app.sendBroadcast(referrer);
        waitFor("the install event sent again", () -> requests("POST", "/accounts/event/install").size() == 2
                && prefs.getBoolean(R.string.pref_is_install_event_triggered, false));
        app.sendBroadcast(referrer);
        // The third broadcast must send nothing; idling the looper and sleeping 300 ms give any
        // send time to be recorded before the count.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(2, requests("POST", "/accounts/event/install").size());
    }

    @Test
    public void clockSynchronisesWithTheSettingsNtpHost() {
        loadSettings();
        NtpClock clock = app.getClock();
        // An elapsed time of Long.MAX_VALUE means no sync yet, so this waits for the first NTP
        // answer from the host in the loaded settings.
        waitFor("the NTP answer", () -> clock.getElapsedSinceSync() != Long.MAX_VALUE);
        assertTrue(Math.abs(clock.getCurrentTimeMillis() - System.currentTimeMillis()) < 1000);
        // Once synchronised it runs on elapsed time, not on the device clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // idleFor moves the system clock Robolectric controls by an hour while
        // System.currentTimeMillis stays real, so the clock should read HOUR (3,600,000 ms) ahead,
        // within a second.
        assertTrue(Math.abs(clock.getCurrentTimeMillis() - System.currentTimeMillis() - HOUR) < 1000);
    }

    @Test
    public void screenEventsReachMixpanelAndTheLog() {
        launch(TourActivity.class);
        // The tracker logs the event under the MixpanelTracker tag; flush then posts the queued
        // events to /mixpanel/track.
        assertTrue(ShadowLog.getLogsForTag("MixpanelTracker").get(0).msg.startsWith("Slide Tour Started"));
        mixpanel().flush();
        waitFor("the event at Mixpanel", () -> mixpanelEvents().contains("\"Slide Tour Started\""));
    }

    private void push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come as key, value pairs; an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Flags 0 and start id 1 deliver the intent the way the system starts a service.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** The system starts the service with the INSTANCE_ID_EVENT action when the token changes. */
    private static MyFirebaseInstanceIDService refreshToken() {
        // The service instance is returned so a test can check the id it stopped itself with.
        return Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1).get();
    }

    private boolean startedCamera() {
        // Drains the started-activity queue up to and including a camera start, so a later call
        // sees only starts made after this one.
        for (Intent started; (started = nextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(ReceiptCameraActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static UserActivity userActivity(long install, long register, long snap, long lastActivity) {
        UserActivity activity = new UserActivity();
        activity.setInstallTime(install);
        activity.setRegisterTime(register);
        activity.setSnapTime(snap);
        activity.setLastActivityTime(lastActivity);
        return activity;
    }

    /** Fires the daily alarm's broadcast for this activity record; the reminder posted, or null. */
    private Notification remind(UserActivity activity) {
        PreferenceHelper.getInstance(app).put(R.string.pref_user_activity, activity);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cleared first so id 0 can hold only this reminder; idling the main
        // looper runs the receiver before the read.
        app.sendBroadcast(new Intent(app, ScheduleManager.class));
        shadowOf(Looper.getMainLooper()).idle();
        return notification();
    }

    private Notification notification() {
        // The notification posted with id 0, or null if there is none.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String opens(Notification notification) {
        // The class name of the screen the notification's PendingIntent would start.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static MixpanelAPI mixpanel() {
        // Reads the tracker's private static Mixpanel instance by reflection.
        return ReflectionHelpers.getStaticField(AnalyticsTracker.class, "mixpanel");
    }

    /** The events Mixpanel sent to the stand-in: form field data, base64 of a JSON array. */
    private static String mixpanelEvents() throws Exception {
        StringBuilder events = new StringBuilder();
        // For a body such as data=XYZ%3D&verbose=1, substring(5) drops "data=", URL-decoding turns
        // %3D into =, and Base64 with flag 0 (DEFAULT) then UTF-8 yields the JSON text appended
        // for that request.
        for (BackendServer.Recorded r : requests("POST", "/mixpanel/track")) {
            for (String field : r.body().split("&")) {
                if (field.startsWith("data=")) {
                    events.append(new String(Base64.decode(URLDecoder.decode(field.substring(5), "UTF-8"), 0), "UTF-8"));
                }
            }
        }
        return events.toString();
    }
}
